// Stand-in for the Zendesk core SDK (not on Maven Central): keeps the identity that the help centre is opened with.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private AnonymousIdentity identity;

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }
}
