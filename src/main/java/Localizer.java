import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The texts of one language, read from the resource "/texts_" + language + ".txt": UTF-8, one
 * "key=text" entry per line.
 */
public final class Localizer {

    private Hashtable texts = new Hashtable();

    /**
     * If reading fails midway, the entries read so far are kept and later keys answer null.
     */
    public Localizer(String language) {
        try {
            InputStreamReader reader = new InputStreamReader(
                    getClass().getResourceAsStream("/texts_" + language + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;

            do {
                c = reader.read();
                // End of input closes the last line too, so a final entry without a trailing
                // newline is still kept.
                if (c == '\n' || c == -1) {
                    addEntry(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addEntry(String line) {
        int separator = line.indexOf('=');
        // A line without '=' or starting with it is skipped. Only the first '=' splits, so a text
        // may hold '='. A repeated key keeps its last text.
        if (separator > 0)
            texts.put(line.substring(0, separator), line.substring(separator + 1));
    }

    /**
     * The text for key, or null when the language has none.
     */
    public final String getText(String key) {
        return (String) texts.get(key);
    }

    public final String get(String key) {
        return getText(key);
    }
}
