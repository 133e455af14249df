package lab.yahami.igetter.database.sqlite;

/**
 * Declares no members; it has no behavior of its own.
 */
public class Injection {
}
