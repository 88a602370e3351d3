package ads

/** A pending app-open ad's callback; the splash only holds one. */
interface OpenAdCallback
