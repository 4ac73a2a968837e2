package app.service;

/**
 * A service's response; its Result is what ServiceResultHandler receives.
 */
public class ServiceResponse {

  public static class Result {
  }
}
