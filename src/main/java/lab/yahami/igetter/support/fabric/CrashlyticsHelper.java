/*
 * Provides a static logUser method whose body is empty, so calls do nothing.
 */
package lab.yahami.igetter.support.fabric;

public class CrashlyticsHelper {

  public static void logUser() {
  }

}
