/*
 * Declares one method that yields a CommandHandler for a given Command.
 */
package co.garrebex.fluttv.service;

public interface HandlerFactory {
    public CommandHandler createHandler(Command key);
}
