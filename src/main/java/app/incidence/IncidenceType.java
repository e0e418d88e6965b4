package app.incidence;

import b.c.c.y;

public class IncidenceType {

    private y json;


    public IncidenceType(y json) {
        this.json = json;
    }


    /**
     * Returns an empty string, not null, when there is no JSON or no color key.
     */
    public String getColor() {
        if (json != null) {
            if (json.b("color")) {
                return json.a("color").h();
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
}
