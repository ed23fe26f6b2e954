// Stand-in for the platform's Y9Context, which can't be had here: the code only constructs it.
package net.risesoft.y9;

public class Y9Context {
}
