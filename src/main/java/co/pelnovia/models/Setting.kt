/*
 * Serializable holder of connection options; the three flags default to true and all strings to
 * empty.
 */
package co.pelnovia.models

import java.io.Serializable

class Setting:Serializable {
    var preferIPV6: Boolean = true
    var connectionFromLan: Boolean = true
    var insecure = true
    var customRuleProxy: String = ""
    var customRuleDirect : String = ""
    var customRuleBlocked : String = ""
    var testUrl = ""
}
