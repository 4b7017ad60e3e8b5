/*
 * Declares an empty settings type that holds no fields or behaviour.
 */
package settings

class ClientSettings
