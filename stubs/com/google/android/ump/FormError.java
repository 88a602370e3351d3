/* Stand-in for Google's User Messaging Platform (a consent service, not rebuilt here): the update always succeeds, answered on the main looper. See README. */
package com.google.android.ump;

/**
 * Unlike UMP's FormError, this one carries no code or message.
 */
public class FormError {}
