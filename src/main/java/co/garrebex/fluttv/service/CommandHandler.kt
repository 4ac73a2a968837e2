package co.garrebex.fluttv.service

/**
 * Carries out one command; HandlerFactory makes one per command.
 */
interface CommandHandler
