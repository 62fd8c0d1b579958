/*
 * Opens the GUI window before each test, walks its component tree to find the text fields, the Run
 * button and the message area, then fills the fields and clicks Run as a user would. One test
 * checks the word list written from a raw text file. The other checks that an empty field yields
 * an error message and no output file. Each test gets a fresh window and a fresh temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real Dictionary Maker window as a user does: fill the
 * two fields, press Run, read the messages. Needs an X display.
 */
public class GUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GUI gui;
    private ArrayList fields = new ArrayList();
    private JButton run;
    private TextArea messages;

    @Before
    public void openWindow() {
        gui = new GUI();
        collect(gui.getContentPane());
    }

    @After
    public void closeWindow() {
        gui.dispose();
    }

    /**
     * Walks the tree depth first and appends text fields in the order they are met, so the first
     * one found is used as the source path and the second as the output path. Recursion also
     * enters the matched components, since every Swing component is a Container.
     */
    private void collect(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JTextField)
                fields.add(children[i]);
            else if (children[i] instanceof JButton && ((JButton) children[i]).getText().equals("Run"))
                run = (JButton) children[i];
            else if (children[i] instanceof TextArea)
                messages = (TextArea) children[i];
            if (children[i] instanceof Container)
                collect((Container) children[i]);
        }
    }

    private void pressRun(String source, String output) {
        ((JTextField) fields.get(0)).setText(source);
        ((JTextField) fields.get(1)).setText(output);
        // doClick fires the button's listeners on this thread, so the assertions that follow read
        // what the action left in the file and the message area.
        run.doClick();
    }

    @Test
    public void runWritesSortedWordListFromRawFile() throws Exception {
        File raw = folder.newFile("raw.txt");
        FileWriter writer = new FileWriter(raw);
        writer.write("Zebra stripes\napple, pie\nBanana split\napple tree\nx marks the spot\ndon't stop\ncherry\n");
        writer.close();
        // Only a path is made here, not a file, so the empty-field test can check that no file
        // appears.
        File dictionary = new File(folder.getRoot(), "words.txt");

        pressRun(raw.getPath(), dictionary.getPath());

        // The expected list holds only the first word of each line. The repeated apple appears
        // once, the single letter x is left out, don't loses its apostrophe, and the words are
        // sorted without regard to case.
        assertEquals(Arrays.asList(new String[] {"apple", "Banana", "cherry", "dont", "Zebra"}),
                     Files.readAllLines(dictionary.toPath()));
        assertTrue(messages.getText(), messages.getText().contains("Output file complete."));
    }

    @Test
    public void runWithEmptyFieldMakesNoFile() {
        File dictionary = new File(folder.getRoot(), "words.txt");

        pressRun("", dictionary.getPath());

        assertTrue(messages.getText(), messages.getText().contains("Missing a File. All files are required."));
        assertFalse(dictionary.exists());
    }
}
