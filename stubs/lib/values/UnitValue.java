// Stand-in for Kotlin's Unit.
package values;

public enum UnitValue {
    INSTANCE
}
