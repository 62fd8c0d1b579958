/*
 * Answers HTTP requests by spell-checking each space-separated word of a request parameter against
 * a word-list dictionary, returning XML that lists misspelled words, their suggestions and any
 * errors. doGet loads the properties file once, maps the dict parameter to a dictionary path and
 * calls doSpellcheck for each word. doSpellcheck builds the shared SpellChecker when needed, and
 * its SuggestionListener stores the invalid word and suggestions in static fields that
 * formatSuggestions then reads. Because that state is static and handed from call to call, doGet
 * is synchronized and reads the suggestions right after each check.
 */
package edu.ralmefen.spellcheck;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.event.StringWordTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet to enable spellchecking of free text.<br>
 * Output is surrounded by an XML layer to ease transformation
 * to other formats, and may hold error messages.
 */
public class Spellcheck extends HttpServlet {
	
	/**
	 * Holds the error count from the last checkSpelling call; inside doGet a local StringBuffer
	 * shadows this name, so the field is reached there only as this.errors.
	 */
	private int errors;
    /**
     * These static fields are shared by every instance: the listener writes invalidWord and
     * suggestions during a check, and spellchecker stays paired with the path in loadedDictionary
     * until a different path or a reload replaces it.
     */
    private static String invalidWord;  
    private static Vector suggestions;
    private static SpellChecker spellchecker;
    private static String loadedDictionary;
    /**
     * This path is resolved against the web application's real root path in getProperties.
     */
    private static String localPropertyFileLocation = "WEB-INF/spellcheck.properties";
    private static Properties _properties = null;
    
    /**
     * Set from the PARAMETER_ENCODING init parameter; when that is absent, the first request sets
     * it to UTF-8 and later requests keep it.
     */
    private String encoding = null;

    /**
     * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
    	throws ServletException, IOException {

        StringBuffer errors = new StringBuffer();

        // Properties are read on the first request only; a failure throws and leaves the field
        // null, so the next request tries again.
        if (_properties==null) {
            try {
                _properties = getProperties();
            } catch (IOException e){
                throw new IOException (e.getMessage());
            }
        }

    	if ( encoding != null ) { 
            req.setCharacterEncoding(encoding);
    	} else {
            encoding = "UTF-8";
            req.setCharacterEncoding(encoding);
        }

        res.setContentType("text/xml; charset=" + encoding);

    	String dictProps = req.getParameter("dict");

        // A missing or empty dict parameter falls back to the name english, which
        // getDictionaryProperties then maps to a file path.
        if (dictProps==null || dictProps.equals(""))
            dictProps = "english";

        dictProps = getDictionaryProperties(dictProps);

        boolean reload = false;
    	// Only true or T, in any case, forces a rebuild; since doSpellcheck gets the flag for each
    	// word, a reload request rebuilds the dictionary once per word.
    	if ((req.getParameter("reload")!=null)&&((req.getParameter("reload").equalsIgnoreCase("true"))||req.getParameter("reload").equalsIgnoreCase("T"))) reload = true;
    
    	String searchArg = req.getParameter("searchArg");

        // An empty or absent searchArg parameter falls back to the word parameter.
        if (searchArg==null||searchArg.equals(""))
            searchArg = req.getParameter("word");

    	try {
    	    // If neither parameter is present, trim throws NullPointerException, which is reported
    	    // as No word to check and leaves an empty string to split.
    	    searchArg = searchArg.trim();
            // URLDecoder turns %xx sequences into characters and plus signs into spaces, so
            // "teh+cat" becomes "teh cat", which the split below turns into two words.
            searchArg = this.decode(searchArg, encoding);
    	} catch (UnsupportedEncodingException e) {
            errors.append(formatError(e.getMessage()));
    	} catch (PatternSyntaxException e) {
            errors.append(formatError(e.getMessage()));
    	} catch (NullPointerException e) {
            errors.append(formatError("No word to check"));
            searchArg = "";
    	}

        StringBuffer buffer = new StringBuffer();
        buffer.append(printHeader(encoding));

        // Splitting on a single space means two spaces in a row yield an empty word, which is
        // still checked.
        String[] words = searchArg.split(" ");

        for (int i = 0; i < words.length; i++ ) {
            String word = words[i];

            try {
                doSpellcheck (word, dictProps, reload);

                // A word with errors yields a word element with its suggestions, and the static
                // list is cleared before the next word; a correct word gets an empty word element
                // only when several words were sent.
                if (this.errors > 0) {
                    buffer.append(formatSuggestions());
                    Spellcheck.suggestions = null;
                } else if (words.length > 1) {
                    buffer.append(formatWord(word));
                }
            } catch (IOException e) {
                errors.append(formatError(e.getMessage()));
            } catch (NullPointerException e) {
                errors.append(formatError(e.getMessage()));
            }
        }

        // Errors collected from decoding and checking are wrapped in one errors element, placed
        // after all word elements.
        if (errors.length() > 0) {
            errors.append("\t\t</errors>\n");
            errors.insert(0, "\t\t<errors>\n");
            buffer.append(errors);
        }

        buffer.append("\t</spellcheck>");


        try {
            res.getWriter().print(buffer.toString());
        } catch (UnsupportedEncodingException e) {
            // if the error is for unsupported encoding,
            // add an error element and print again
            try {
                // If writing fails with an unsupported encoding, an error element is inserted just
                // before the closing spellcheck tag, unless an errors element already exists, and
                // the output is written again.
                if (buffer.lastIndexOf("</errors>") == -1 ) {
                    int index = buffer.lastIndexOf("</spellcheck>");
                    String error = "<errors>" + formatError("Unsupported Encoding: " + e.getMessage()) + "</errors>";
                    if (index != -1)
                        buffer.insert(index, error);
                }
            } catch (NullPointerException enull) {}
        
            res.getWriter().print(buffer.toString());
        }
    }


    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // The encoding is read once at startup; doGet falls back to UTF-8 when this is null.
        this.encoding = config.getInitParameter("PARAMETER_ENCODING");
    }


    /**
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException{
		// POST is answered exactly like GET, from the same parameters.
		doGet(req, res);
	}


    /**
     * @see javax.servlet.Servlet#destroy()
     */
    public void destroy() {
        // Only the suggestion list is dropped; the static checker and dictionary remain.
        suggestions = null;
    }


    private String decode(String originalString, String targetEncoding) 
        throws UnsupportedEncodingException {
        String newString = null;

        try {
            newString = URLDecoder.decode(originalString, targetEncoding);
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown with a prefix so doGet can report it as an error
            // element.
            throw new UnsupportedEncodingException ("Error decoding:" + e.getMessage());
        }

        return newString;
    }

    private void doSpellcheck (String word, String dictProps, boolean reload) 
        throws IOException {
	
    	try {
            // The null check comes first, so loadedDictionary, which is null until the first
            // build, is never compared before a checker exists; the checker is rebuilt when reload
            // is set or the requested path differs from the loaded one.
            if ((spellchecker==null)||(reload==true)||!loadedDictionary.equals(dictProps)) createDictionary (dictProps);
        	// checkSpelling calls SuggestionListener for each error it finds, so the static
        	// invalidWord and suggestions describe this word once it returns.
        	this.errors = spellchecker.checkSpelling(new StringWordTokenizer(word));

    	} catch (IOException e) {
            throw new IOException ("Error checking spelling: " + e.getMessage());
    	}
	}



    /**
     * Each reported error overwrites the static fields, so if one token gives several events, only
     * the last is kept.
     */
    private static class SuggestionListener implements SpellCheckListener {

        public void spellingError(SpellCheckEvent spellCheckEvent) {
            invalidWord = spellCheckEvent.getInvalidWord();
            suggestions = new Vector(spellCheckEvent.getSuggestions());
        }
    }


    private String printHeader(String encoding) {
        StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"");

        buffer.append(encoding);
        buffer.append("\"?>\n");

        // begin spellcheck element
        buffer.append ("\t<spellcheck>\n");

        return buffer.toString();
    }



	private String formatSuggestions() {
		
        // Reads the static values set by the listener, so it must follow a doSpellcheck that
        // reported errors; each suggestion is written through its string form.
        Iterator iterate = suggestions.iterator();
        StringBuffer buffer = new StringBuffer();

        buffer.append("\t\t<word text=\"");
        buffer.append(escapeXml(invalidWord));
        buffer.append("\">\n");
						
        while(iterate.hasNext()) {
            Word word = (Word) iterate.next();
            buffer.append("\t\t\t<suggestion>");
            buffer.append(word);
            buffer.append("</suggestion>\n");
        }
        buffer.append("\t\t</word>\n");

        return buffer.toString();
	}



    private String formatWord(String word) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\t\t<word text=\"");
        buffer.append(escapeXml(word));
        buffer.append("\">\n");
        buffer.append("\t\t</word>\n");

        return buffer.toString();
    }



    private String formatError(String error) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\t\t\t<error>");
        buffer.append(error);
        buffer.append("</error>\n");

        return buffer.toString();
    }



    // escape user supplied text for use inside an XML attribute
    private String escapeXml(String text) {
        // Null passes through unchanged; the ampersand is replaced first so the entities added for
        // the other characters are not escaped a second time.
        if (text == null)
            return null;

        return text.replace("&", "&amp;").replace("<", "&lt;")
                   .replace(">", "&gt;").replace("\"", "&quot;");
    }



    /**
     * Looks up dictionary.<name>, so dict=french uses dictionary.french if it is set and otherwise
     * the value of dictionary.english; if neither is set, the result is null.
     */
    private String getDictionaryProperties(String dictName) {
        // fall back to the english dictionary when the requested one is not configured
        return _properties.getProperty("dictionary."+dictName, _properties.getProperty("dictionary.english"));
    }



	private Properties getProperties() throws IOException {
		
    	Properties props = new Properties();
    	
        try {
            // The properties file path is the web application's real root path joined with
            // WEB-INF/spellcheck.properties.
            String webroot = getServletContext().getRealPath("/");
            
            FileInputStream in = new FileInputStream(webroot+localPropertyFileLocation);
            props.load(in);
            in.close();
    	} catch (IOException e) {
            throw new IOException ("Error loading properties:" + e.getMessage());
    	}
	
            return props;
	}


	
    private void createDictionary (String dict_name) throws IOException {
		File dict = null;
		
		try {
            // A null path makes the File constructor throw NullPointerException, which is reported
            // as Dictionary Not Found.
            dict = new File(dict_name);
            // The whole word list is loaded into a hash map dictionary, then a new listener is
            // attached so events reach the static fields.
            spellchecker = new SpellChecker(new SpellDictionaryHashMap(dict));
            spellchecker.addSpellCheckListener(new SuggestionListener());
            // If loading the file throws, neither the checker nor this recorded path changes.
            loadedDictionary = dict_name;

    	} catch (IOException e) {
            throw new IOException (e.getMessage());
    	} catch (NullPointerException e) {
            throw new IOException ("Dictionary Not Found");
        }
	}
}
