package app.incidence;

import b.c.c.y;

/**
 *
 * ContactInfo model
 *
 */
public class ContactInfo {

    private y json;


    public ContactInfo(y json) {
        this.json = json;
    }


    /**
     * Each getter returns an empty string rather than null when there is no JSON or the key is
     * absent.
     */
    public String getEmail() {
        if (json != null) {
            if (json.b("email")) {
                return json.a("email").h();
            }
        }
        return "";
    }

    public String getName() {
        if (json != null) {
            if (json.b("name")) {
                return json.a("name").h();
            }
        }
        return "";
    }

    public String getPhoneNumber() {
        if (json != null) {
            if (json.b("phoneNumber")) {
                return json.a("phoneNumber").h();
            }
        }
        return "";
    }

}
