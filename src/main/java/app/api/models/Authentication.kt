/*
 * Says whether authentication is required and done, with an optional authority and two optional
 * URL strings.
 */
package app.api.models

data class Authentication(val isRequired : Boolean,
                          val isAuthenticated : Boolean,
                          val authority : String?,
                          val authUrl : String?,
                          val authFailureUrl : String?)
{

}
