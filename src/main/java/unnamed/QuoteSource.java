package unnamed;

/**
 * Builds the page of a frame id (CommunicationHub.buildPage).
 */
public interface QuoteSource {
	PageView buildPage(int frameId);
}
