package activa.diort.com.suristream.Models;

/**
 * An id with the text that a spinner shows for it.
 */
public class SpinnerObject {
    private final int id;
    private final String value;

    public SpinnerObject(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    /**
     * An ArrayAdapter displays each item by toString(), so this is the text the spinner shows.
     */
    @Override
    public String toString() {
        return value;
    }
}
