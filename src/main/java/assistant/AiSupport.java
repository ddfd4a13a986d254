package assistant;

/** The AI-support state of the connected watch. */
public final class AiSupport {
    public static final AiState state = new AiState();

    private AiSupport() {
    }
}
