/*
 * Holds the name and service URLs of one backend environment. The parnassys URLs fall back to
 * built-in defaults when they are unset. The login and REST defaults are written into their fields
 * on first read. The IdP REST default is looked up on each call from the production
 * GeonEnvironment.
 */
package nl.brabezo.geon.parrocomlib.model;

import nl.brabezo.geon.parrocomlib.GeonEnvironment;

public class ParroEnvironment {
    private String name;
    private String rest;
    private String talk;
    private String login;
    private String midoffice;
    private String parnassysLoginUrl;
    private String parnassysRestUrl;
    private String parnassysIdpRestUrl;

    public ParroEnvironment(){}

    public ParroEnvironment(String name, String rest, String talk, String login, String midoffice, String parnassysLoginUrl, String parnassysRestUrl, String parnassysIdpRestUrl) {
        // The name is upper-cased only here; setName stores its argument unchanged. A null name
        // makes this constructor throw a NullPointerException.
        this.name = name.toUpperCase();
        this.rest = rest;
        this.talk = talk;
        this.login = login;
        this.midoffice = midoffice;
        this.parnassysLoginUrl = parnassysLoginUrl;
        this.parnassysRestUrl = parnassysRestUrl;
        this.parnassysIdpRestUrl = parnassysIdpRestUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getTalk() {
        return talk;
    }

    public void setTalk(String talk) {
        this.talk = talk;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMidoffice() {
        return midoffice;
    }

    public void setMidoffice(String midoffice) {
        this.midoffice = midoffice;
    }

    /**
     * On first read, a null value is replaced by the default and saved, so later reads return that
     * default even without a setter call.
     */
    public String getParnassysLoginUrl() {
        if (parnassysLoginUrl == null)
            parnassysLoginUrl = "https://login.schooladmin.example/idp";

        return parnassysLoginUrl;
    }

    public void setParnassysLoginUrl(String parnassysLoginUrl) {
        this.parnassysLoginUrl = parnassysLoginUrl;
    }

    public String getParnassysRestUrl() {
        if (parnassysRestUrl == null)
            parnassysRestUrl = "https://start.schooladmin.example/schooladmin";

        return parnassysRestUrl;
    }

    public void setParnassysRestUrl(String parnassysRestUrl) {
        this.parnassysRestUrl = parnassysRestUrl;
    }

    /**
     * Unlike the two getters above, this one does not store the fallback, so a null field keeps
     * resolving to the production value on every call.
     */
    public String getParnassysIdpRestUrl() {
        return parnassysIdpRestUrl == null ? GeonEnvironment.PRODUCTIE.getParnassysIdpRest() : parnassysIdpRestUrl;
    }

    public void setParnassysIdpRestUrl(String parnassysIdpRestUrl) {
        this.parnassysIdpRestUrl = parnassysIdpRestUrl;
    }

    /**
     * Returns only the name, which is null for an instance made with the no-argument constructor.
     */
    @Override
    public String toString() {
        return name;
    }
}
