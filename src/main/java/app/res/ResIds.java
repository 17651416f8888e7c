/*
 * Holds one hard-coded integer constant, closeButtonId, and no other members.
 */
package app.res;

final public class ResIds {
    public final static int closeButtonId = 2131231253;
}
