package co.garrebex.fluttv.service

/**
 * The handler DefaultHandlerFactory gives for every command.
 */
class DefaultHandler : CommandHandler
