package unnamed;

/**
 * Builds the page of a frame id (CommunicationHub.getQuote).
 */
public interface QuoteSource {
	PageView getQuote(int frameId);
}
