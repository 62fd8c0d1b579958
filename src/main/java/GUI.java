/*
 * Builds a window in which the user picks a raw text file and an output file, then turns the raw
 * lines into a sorted list of distinct words. Button presses reach actionPerformed, which fills
 * the path fields through openFileDialog or, for Run, calls prepareData. prepareData runs
 * readData, processData and writeOutput in that order, passing a set of unique lines and then a
 * sorted list from one step to the next. Each step reports progress through writeMessage and
 * writeLine, which echo to the shared message area and to standard output.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as both the window and the listener for its own four buttons, so every press arrives in
 * actionPerformed and is told apart by comparing the event source with the button fields.
 */
class GUI extends JFrame implements ActionListener
{
    private JButton bSource;
    private JButton bOutput;
    private JButton bRun;
    private JButton bClear;
    /**
     * These fields hold the chosen paths; openFileDialog writes them and Run reads them back, so a
     * path can also be typed in by hand.
     */
    private JTextField tSource;
    private JTextField tOutput;
    private TextArea aMessages; // A text area to echo output

    //------------------------------------
    // Constructor for the GUI class
    //------------------------------------
    public GUI() {
        setTitle("WebVoyage Spellcheck Dictionary Maker");
        setSize(800, 600);
        addWindowListener(new WindowAdapter() {
                // Closing the window ends the whole JVM, not just this frame.
                public void windowClosing(WindowEvent e) {System.exit(0);}
        });


        // create the source gui
        Container contentPane = getContentPane();

        JLabel lSourceLabel = new JLabel("________________________* Data In *________________________");
        JPanel jpSourceLabel = new JPanel();
        jpSourceLabel.add(lSourceLabel);

        tSource = new JTextField(30);
        bSource = new JButton("   Choose raw file...   ");
        bSource.addActionListener(this);
        JPanel jpSource = new JPanel();
        jpSource.add(bSource);
        jpSource.add(tSource);


        // create the output file gui
        JLabel lOutputLabel = new JLabel("________________________* Data Out *________________________");
        lOutputLabel.setVerticalTextPosition(JLabel.BOTTOM);
        lOutputLabel.setVerticalAlignment(JLabel.BOTTOM);

        JPanel jpOutputLabel = new JPanel();
        jpOutputLabel.add(lOutputLabel);

        tOutput = new JTextField(30);
        bOutput = new JButton("    Choose output file...    ");
        bOutput.addActionListener(this);

        JPanel jpOutput = new JPanel();
        jpOutput.add(bOutput);
        jpOutput.add(tOutput);


        // build messages display text area
        JLabel lMessagesLabel = new JLabel("________________________* Messages *________________________");
        JPanel jpMessagesLabel = new JPanel();
        jpMessagesLabel.add(lMessagesLabel);

        // Gives 15 rows by 80 columns with both scrollbars, so long progress runs stay reachable.
        aMessages = new TextArea("",15,80,TextArea.SCROLLBARS_BOTH);
        aMessages.setEditable(true);
        JPanel jpMessages = new JPanel();
        jpMessages.add(aMessages);


        // Add the Buttons Panel
        bRun = new JButton("Run");
        bRun.addActionListener(this);
        JPanel jpButtons = new JPanel();
        jpButtons.add(bRun);
        bClear = new JButton("Clear Messages");
        bClear.addActionListener(this);
        jpButtons.add(bClear);


        // assemble the panels
        JPanel jpPanel = new JPanel(new GridLayout(11,1));
        // Rows are filled top to bottom in add order, one panel per row of the 11-row grid.
        jpPanel.add( jpSourceLabel );
        jpPanel.add( jpSource );
        jpPanel.add( jpOutputLabel );
        jpPanel.add( jpOutput );
        jpPanel.add( jpMessagesLabel );
        jpPanel.add( jpMessages );
        // The grid gives every row equal height, so these four empty panels fill rows seven to ten
        // and push the button row to the last row.
        jpPanel.add( new JPanel() );
        jpPanel.add( new JPanel() );
        jpPanel.add( new JPanel() );
        jpPanel.add( new JPanel() );
        jpPanel.add( jpButtons );

        // add panel to frame
        contentPane.add(jpPanel);
    }

    //------------------------------------
    // Main method to start the GUI
    //------------------------------------
    public static void main( String[] args ) {
        // The constructor only builds the components; nothing shows until setVisible.
        GUI gui = new GUI();
        gui.setVisible(true);
    }

    //------------------------------------
    // Method to set the font of objects
    //------------------------------------
    private void setFont( Component o, int size, int style ) {
        // The arguments reach the Font constructor in the order style then size, the reverse of
        // this method's own parameter order.
        o.setFont( new Font( "sans-serif", style, size ) );
    }


    //------------------------------------
    // Method to process button pushes
    //------------------------------------
    public void actionPerformed( ActionEvent e )
    {
        // The source is compared by reference with each button field; the checks are separate ifs,
        // but a press can match at most one of them.
        Object source = e.getSource();
        String sSource;
        String sOutput;

        if ( source == bSource ) {

            // Get the selection for source data file
            openFileDialog(
                //Parent Frame
                this,

                //dialog title
                "Choose Raw Data File",

                //open dialog
                FileDialog.LOAD,

                //selected file name
                tSource );
        } // end if

        if ( source == bOutput ) {

            // Get the selection for dictionary output file
            openFileDialog(
                //Parent Frame
                this,

                //dialog title
                "Set Output File",

                //save dialog
                FileDialog.SAVE,

                //selected file name
                tOutput );
        } // end if

        if ( source == bRun) {

            sSource=tSource.getText();
            sOutput=tOutput.getText();

            // Run goes ahead only when both fields hold text; a blank field just logs a message
            // and leaves both fields as they were.
            if ( sSource != null && sOutput != null &&
                    !sSource.equals("") && !sOutput.equals("") )
                prepareData( sSource, sOutput );
            else
                writeMessage( "Missing a File. All files are required." );
        }


        if ( source == bClear)
            clearMessages();

    }

    //------------------------------------
    // Method to get the name of a input
    // or output file
    //------------------------------------
    public void openFileDialog(Frame frame, String title, int mode, JTextField field)
    {
        // FileDialog is modal, so setVisible blocks until the user confirms or cancels.
        FileDialog dialog = new FileDialog( frame, title, mode );
        dialog.setSize(450,300);
        dialog.setVisible(true);

        String fileName = dialog.getFile();
        String fileDirectory = dialog.getDirectory();
        String selectedFile = null;

        // Cancelling leaves getFile null, so the text field keeps its previous value.
        if (fileName != null && fileDirectory != null) {
            selectedFile = fileDirectory + fileName;
            field.setText( selectedFile );
        }
    }



    // Prepare the data
    public void prepareData( String sSource, String sOutput ) {

        HashSet sourceData = new HashSet();
        ArrayList outputData = new ArrayList();

        long startTime = System.currentTimeMillis();

        writeMessage("Beginning Process...");

        // read raw data
        writeMessage("Reading Raw Data...");
        // readData logs its own failures and returns a set that may be empty.
        sourceData = readData( sSource );

        writeMessage("Processing Data...");

        // An empty set, from an unreadable or empty file, ends the run here after the processing
        // message, without writing any output.
        if (sourceData.size() > 0)
            outputData = processData( sourceData );
        else
            return;


        // writeOutput returns either a completion text or an exception message, and either one is
        // logged the same way.
        String message = writeOutput( sOutput, outputData );
        writeMessage( message );

        writeMessage( "Process Complete." );
        long endTime = System.currentTimeMillis();

        float etime = (endTime - startTime)/1000f;
        // whole minutes, so the formatter does not round them up
        float etimeMinutes = (int) (etime / 60);
        float etimeSecondsRemainder = etime % 60;
        // For 125400 ms, etime is 125.4, whole minutes are 2 and the remainder is about 5.4, so
        // the "00" pattern prints Time:02:05.
        DecimalFormat df = new DecimalFormat( "00" );

        writeMessage( "Time:" + df.format( etimeMinutes )
                      + ":" + df.format( etimeSecondsRemainder ) );
    }


    // Read the data into a hashset to remove dups
    private HashSet readData( String sSourceFile ) {
        BufferedReader in;
        FileReader fin;
        File file;

        writeMessage( "Reading Source File " + sSourceFile );

        // the student file is required, cannot proceed without it
        HashSet sourceData = new HashSet();

            //-------------------------------------------------
            // Open Student File
            //-------------------------------------------------
        try {

            file=new File(sSourceFile);
            fin = new FileReader(file);
            in = new BufferedReader(fin);

            String datainput;


            // Each line becomes one set element, so repeated lines collapse to one and line order
            // is lost; the count logged afterwards is of distinct lines.
            while( ( datainput = in.readLine() ) != null )
                sourceData.add( datainput );

            in.close();
            fin.close();

            writeMessage( "Imported " + sourceData.size() + " students." );

        } catch ( NullPointerException e ) {
            // Failures are logged rather than thrown, and the method still returns the set,
            // holding whatever lines were added before the failure.
            writeMessage( "Exception opening student file: " + e.getMessage() );

        } catch ( FileNotFoundException ex ) {
            writeMessage( "Exception opening student file: " + ex.getMessage() );

        } catch ( IOException e ) {
            writeMessage( "Exception reading student file: " + e.getMessage() );

        } // end try

        //-------------------------------------------------
        // end import of student type file
        //-------------------------------------------------


        return sourceData;
    }

    // process the input data and return sorted output ArrayList
    private ArrayList processData( HashSet sourceData ) {
        writeMessage( "Processing Raw Data" );

        // Process data one entry at a time
        HashSet hsOutput = new HashSet();
        int ndx;
        int logCount;
        // maxItems is the distinct-line total shown in the progress log, not the number of lines
        // that pass the length check.
        int maxItems= sourceData.size();
        logCount=0;
        String sourceItem;
        String outputItem;


        // Copying to a list allows sorting; this natural, case-sensitive order only decides the
        // processing order, since results go into another set and are sorted again at the end.
        ArrayList temp = new ArrayList(sourceData);

        // sort the data
        Collections.sort(temp);


        Iterator iterate = temp.iterator();
        while (iterate.hasNext()) {
            sourceItem = iterate.next().toString();
            // Lines of zero or one character are skipped before any cleanup and are not counted in
            // logCount.
            if (sourceItem.length() > 1) {
                // Every run of ASCII punctuation is deleted, so "O'Brien, John" becomes "OBrien
                // John", and the first-space cut below keeps "OBrien".
                sourceItem = sourceItem.replaceAll("\\p{Punct}+","");

                // remove everything after the first space
                ndx = sourceItem.indexOf( " ", 0 );
                // grab the data before the first space, or all of it when there is none
                outputItem = sourceItem;
                // A line that starts with a space gives ndx 0 and an empty result, which the
                // length check below then drops.
                if ( ndx >= 0 )
                    outputItem = sourceItem.substring( 0, ndx );

                // trim strips leading or trailing whitespace that the space search does not cut
                // at, such as a tab or carriage return at the ends.
                outputItem = outputItem.trim();

                // add this to the hashset
                if (outputItem.length() > 1)
                    hsOutput.add( outputItem );

                // update screen log
                logCount++;
                // The count prints every 100 kept lines, and every 1000 the total and a line break
                // are added, giving rows such as "100 200 ... 1000    of 5000".
                if (logCount % 100 == 0)
                    writeLine( logCount + " " );
                if (logCount % 1000 == 0)
                    writeLine( "    of " + maxItems + "\n" );
            }
        } // end while loop

        // sort output
        writeMessage("\nSorting Data:" + hsOutput.size() + " items.");
        // The set is copied to a list and sorted case-insensitively for the final order; words
        // that differ only in case stay as separate entries because the set compared them exactly.
        ArrayList outputData = new ArrayList( hsOutput );
        Collections.sort( outputData, String.CASE_INSENSITIVE_ORDER );

        return outputData;
    }

    // write data to file
    private String writeOutput( String sOutputFile, ArrayList targetData ) {

        writeMessage( "\nWriting output file " + sOutputFile );

        FileWriter fstream;
        BufferedWriter out;
        PrintWriter pw;
        int logCount;
        int maxItems = targetData.size();

        try {
            // FileWriter creates or overwrites the file at this path using the platform default
            // encoding.
            fstream = new FileWriter( sOutputFile );
            out = new BufferedWriter( fstream );
            pw = new PrintWriter(out);

            String item;
            logCount=0;

            Iterator iterate = targetData.iterator();

            while ( iterate.hasNext() ) {
                item = iterate.next().toString();
                // Writes one word per line, in the order of the sorted list.
                pw.println( item );


                // update screen log
                logCount++;
                if (logCount % 100 == 0)
                    writeLine( logCount + " " );
                if (logCount % 1000 == 0)
                    writeLine( "     of " + maxItems + "\n" );

            }
            // These flushes push the buffered text through, and closing the PrintWriter also
            // closes the BufferedWriter and FileWriter beneath it.
            pw.flush();
            out.flush();
            fstream.flush();
            pw.close();

        } catch ( Exception e ) {
            // Any failure, including a bad path, becomes the returned status text instead of an
            // exception, so prepareData still logs Process Complete afterwards.
            return e.getMessage();
        }
        return "\nOutput file complete.";
    }


    //------------------------------------
    // Method to send text to the screen
    //------------------------------------
    private void writeMessage( String text )
    {
        // Each message goes both to the window and to standard output, ending with a newline.
        aMessages.append(text + "\n");
        System.out.println(text);
    }

    /**
     * Unlike writeMessage, this adds no newline, so progress counters build up on one row.
     */
    private void writeLine( String text )
    {
        aMessages.append(text);
        System.out.print(text);
    }

    //------------------------------------
    // Method to clear the screen output
    //------------------------------------
    private void clearMessages() {
        // Clears only the window; text already echoed to standard output remains.
        aMessages.setText("");
    }

}
