// Stand-in for DanmakuFlameMaster's IllegalDataException.
package master.flame.danmaku.danmaku.loader;

/**
 * Thrown when a loader can't read its input.
 */
public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
