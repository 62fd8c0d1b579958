/*
 * Builds a webapp directory from the shipped web.xml and spellcheck.properties plus an extra
 * dictionary, starts it once in an embedded Tomcat for the whole class, and sends queries to the
 * servlet by GET or POST through one helper. Each test reads the returned XML as a string. The
 * tests check which words carry suggestions, that no errors element appears, how the dict and
 * reload parameters behave, and that parallel requests don't mix their answers. The server is
 * stopped and destroyed after the last test.
 */
package edu.ralmefen.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the real webapp (its web.xml, properties and dictionary) in an
 * embedded Tomcat and asks the servlet over HTTP.
 */
public class SpellcheckTest {

    private static Tomcat tomcat;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // the shipped webapp, with one more dictionary, "small", that knows "quik"
        File webInf = new File("target/test-webapp/WEB-INF");
        webInf.mkdirs();
        File small = new File(webInf, "small.txt");
        Files.write(small.toPath(), "quik\n".getBytes("UTF-8"));
        Files.copy(new File("src/main/webapp/WEB-INF/web.xml").toPath(), new File(webInf, "web.xml").toPath(),
                   java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The shipped properties are copied unchanged with one line appended, so every other
        // setting stays as shipped and the small dictionary is reached by an absolute path.
        String properties = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/spellcheck.properties").toPath()), "UTF-8");
        Files.write(new File(webInf, "spellcheck.properties").toPath(),
                    (properties + "dictionary.small=" + small.getAbsolutePath() + "\n").getBytes("UTF-8"));

        tomcat = new Tomcat();
        tomcat.setBaseDir("target/embedded-tomcat");
        // Port 0 lets the system pick a free port, and the real port is read back only after
        // start.
        tomcat.setPort(0);
        // getConnector creates the default connector so the server has something listening on the
        // chosen port.
        tomcat.getConnector();
        // Skips Tomcat's global default web.xml, leaving the webapp's own web.xml as the only
        // servlet configuration.
        tomcat.setAddDefaultWebXmlToWebapp(false);
        // The docBase is target/test-webapp, the directory that holds the prepared WEB-INF.
        tomcat.addWebapp("/spellcheck", webInf.getParentFile().getAbsolutePath());
        tomcat.start();
        url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/spellcheck/spellcheck";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String request(String query, boolean post) throws Exception {
        // For GET the query rides on the URL. For POST the same string is written as the body, and
        // setDoOutput makes the connection send POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
        if (post) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        // The \A delimiter makes the whole stream a single token, so an empty body would make next
        // throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    @Test
    public void phraseComesBackWithSuggestionsForEachMisspelledWord() throws Exception {
        // %20 encodes spaces, so the servlet gets the four words the, quik, brwn and dog.
        String xml = request("word=the%20quik%20brwn%20dog", false);

        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        assertTrue(xml, xml.contains("<word text=\"quik\">\n\t\t\t<suggestion>quick</suggestion>"));
        assertTrue(xml, xml.contains("<word text=\"brwn\">\n\t\t\t<suggestion>brown</suggestion>"));
        // dog is spelled right yet, within a phrase, still gets a word element, only with no
        // suggestions.
        assertTrue(xml, xml.contains("<word text=\"dog\">\n\t\t</word>"));
        assertFalse(xml, xml.contains("<errors>"));
        assertTrue(xml, xml.endsWith("</spellcheck>"));
    }

    @Test
    public void singleCorrectWordPostedGivesNoWordElement() throws Exception {
        String xml = request("searchArg=house", true);

        assertFalse(xml, xml.contains("<word"));
        assertFalse(xml, xml.contains("<errors>"));
    }

    @Test
    public void unknownDictionaryFallsBackToEnglish() throws Exception {
        String xml = request("word=wurld&dict=nosuch&reload=true", false);

        assertTrue(xml, xml.contains("<suggestion>world</suggestion>"));
        assertFalse(xml, xml.contains("<errors>"));
    }

    @Test
    public void requestedDictionaryIsUsedWithoutReload() throws Exception {
        assertTrue(request("word=quik", false).contains("<word text=\"quik\">"));

        // The third request shows that the small dictionary served only this request and did not
        // replace English for later ones.
        String xml = request("word=quik&dict=small", false);

        assertFalse(xml, xml.contains("<word"));
        assertTrue(request("word=quik", false).contains("<suggestion>quick</suggestion>"));
    }

    @Test
    public void concurrentRequestsEachGetTheirOwnAnswer() throws Exception {
        // Vector's methods are synchronized, so all eight threads can add to it at once.
        final Vector wrong = new Vector();
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            // Even-numbered threads send quik and odd-numbered ones send brwn, so a reply that
            // names the other word means an answer leaked from another request.
            final String word = (t % 2 == 0) ? "quik" : "brwn";
            final String other = (t % 2 == 0) ? "brwn" : "quik";
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 100; i++) {
                            String xml = request("word=the%20" + word + "%20" + word + "%20" + word + "%20dog", false);
                            if (xml.contains(other) || xml.contains("<errors>"))
                                wrong.add(xml);
                        }
                    } catch (Throwable e) {
                        // A failure inside a thread, a failed assertion included, would not fail
                        // the test by itself, so it is recorded and counted after the joins.
                        wrong.add(e.toString());
                    }
                }
            };
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++)
            threads[t].join();

        assertTrue(wrong.size() + " wrong, first: " + (wrong.isEmpty() ? "" : wrong.get(0)), wrong.isEmpty());
    }
}
