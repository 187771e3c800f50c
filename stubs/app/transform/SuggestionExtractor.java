/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.transform;

import java.util.ArrayList;
import java.util.List;

import app.errors.ExtractionException;
import app.query.Service;
import app.stream.Extraction;
import app.tint.Extractor;
import data.model.MediaItemBase;

/**
 * Search suggestions for a query: the titles that the service's results page lists for it, in page
 * order (the local YouTube server has no separate suggestion endpoint).
 */
public final class SuggestionExtractor {
    public final Service service;
    public final int serviceId;

    public SuggestionExtractor(Service service, int serviceId) {
        this.service = service;
        this.serviceId = serviceId;
    }

    public List<String> fetchSuggestions(String query) throws ExtractionException {
        Extraction page = new Extractor().createSearch(service.fromQuery(query));
        page.fetchPage();
        List<String> out = new ArrayList<>();
        for (Object item : page.getInitialPage().items) {
            String name = ((MediaItemBase) item).name;
            if (name != null && !out.contains(name)) out.add(name);
        }
        return out;
    }
}
