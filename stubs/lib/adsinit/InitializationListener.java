// Stand-in for the ads SDK's initialization listener.
package adsinit;

public interface InitializationListener {
    void onInitializationComplete(String status);
}
