/* A plain stand-in for the sign-in service's base of app-defined platforms. */
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {

    protected CustomPlatform(String name) {
        super(name);
    }
}
