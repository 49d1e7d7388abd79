// Stand-in for the maker's fr.braravio.utils module, which no registry serves. No mail server runs here:
// each mail (recipient, template, locale and its model as JSON) is written to the log instead of being sent.
package fr.braravio.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailerHelper {

    private static final Log LOG = LogFactory.getLog(MailerHelper.class);

    public void send(String to, String template, Locale locale, Map<String, Object> model) {
        try {
            LOG.info("Mail to " + to + ", template " + template + ", locale " + locale + ": " + new ObjectMapper().writeValueAsString(model));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
