/* Host stand-in: the current request (user, org, client); the runner and tests set it. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private long orgId;
    private String userName = "";
    private String client = "web";
    private String userAgent;

    /**
     * Every thread gets this one shared instance, so a user or org set for one request is seen by
     * all threads at once; the platform instead keeps a separate context for each thread.
     */
    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClient() {
        return client;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        this.client = userAgent == null ? "web" : "mobile";
    }
}
