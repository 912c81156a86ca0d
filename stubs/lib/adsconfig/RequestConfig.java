// Stand-in for the ads SDK's request configuration.
package adsconfig;

public final class RequestConfig {
}
