package app.incidence;

import b.c.c.s;
import b.c.c.y;

public class IncidenceTypes {

    private final static IncidenceTypes INSTANCE = new IncidenceTypes();

    private s types;

    /**
     * Starts empty, so getCount is 0 until setTypes runs.
     */
    private IncidenceTypes() {
        types = new s();
    }

    public static IncidenceTypes getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return types.size();
    }

    public y getType(int index) {
        y type = types.get(index).e();
        return type;
    }

    /**
     * Replaces the whole list.
     */
    public void setTypes(s types) {
        this.types = types;
    }
}
