// Stand-in for Kotlin's continuation.
package continuations;

public interface Completion {
}
