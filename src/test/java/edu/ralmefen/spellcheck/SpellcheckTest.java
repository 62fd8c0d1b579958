package edu.ralmefen.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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
        tomcat = new Tomcat();
        tomcat.setBaseDir("target/embedded-tomcat");
        tomcat.setPort(0);
        tomcat.getConnector();
        tomcat.setAddDefaultWebXmlToWebapp(false);
        tomcat.addWebapp("/spellcheck", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
        url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/spellcheck/spellcheck";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String request(String query, boolean post) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
        if (post) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    @Test
    public void phraseComesBackWithSuggestionsForEachMisspelledWord() throws Exception {
        String xml = request("word=the%20quik%20brwn%20dog", false);

        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        assertTrue(xml, xml.contains("<word text=\"quik\">\n\t\t\t<suggestion>quick</suggestion>"));
        assertTrue(xml, xml.contains("<word text=\"brwn\">\n\t\t\t<suggestion>brown</suggestion>"));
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
}
