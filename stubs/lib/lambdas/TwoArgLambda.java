// Stand-in for Kotlin's two-argument function.
package lambdas;

public interface TwoArgLambda {
    Object invoke(Object first, Object second);
}
