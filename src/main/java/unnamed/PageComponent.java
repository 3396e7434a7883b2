package unnamed;

/**
 * Marks a component that asks for its own page data when its page shows (the quote table).
 */
public interface PageComponent {
}
