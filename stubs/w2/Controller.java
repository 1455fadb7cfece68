// Stand-in for an obfuscated library controller: RefreshRunnable toggles its state.settings.enabled.
package w2;

public class Controller {
    public final State state = new State();

    public static class State {
        public final Settings settings = new Settings();
    }

    public static class Settings {
        public boolean enabled;
    }
}
