/*
 * Abstract downloader contract: one blocking call that turns a request into a response, throwing
 * either of its declared exceptions on failure.
 */
package ed;

import java.io.IOException;

import b5.HttpResponse;
import km.ListTypeToken;
import lm.CaptchaRequiredException;

/** The downloader that the extractor fetches pages through; HttpConfig holds the installed one. */
public abstract class ViewBindings {
    public abstract HttpResponse execute(ListTypeToken request) throws IOException, CaptchaRequiredException;
}
