/*
 * Returns a new DefaultHandler for every command, whatever the command holds.
 */
package co.garrebex.fluttv.service

class DefaultHandlerFactory : HandlerFactory {
    override fun createHandler(command: Command): CommandHandler {
        return DefaultHandler()
    }
}
