/*
 * Lists two command types, LISTAPP and NONE.
 */
package co.garrebex.fluttv.service.firetv;

public enum CommandType {
    LISTAPP,
    NONE,
}
