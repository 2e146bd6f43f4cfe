package fenverel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Here I override a JFileChooser from Java to avoid user to edit directories
 * 
 */
public class FileManager extends JFileChooser {
    
    // Builds the chooser without its control buttons and editing components
    public FileManager(){
        super();
        // Without control buttons nothing is ever confirmed; callers read getCurrentDirectory(),
        // so the user selects a folder by navigating into it.
        this.setControlButtonsAreShown(false);
        this.disableTF(this);
    }
    
    // We hide the labels, text fields and single-entry combo boxes of the JFileChooser, recursively
    public boolean disableTF(Container c) {
       Component[] cmps = c.getComponents();
        for(Component cmp : cmps) {
            if(cmp instanceof JLabel | cmp instanceof JTextField) {
                 cmp.setVisible(false);
            }
            
            if (cmp instanceof JComboBox && ((JComboBox) cmp).getItemCount() == 1) {
                 cmp.setVisible(false);
            }

            // The method only ever returns false, so every nested container gets walked.
            if (cmp instanceof Container) { 
                if (disableTF((Container) cmp)) return true;
            }
        }
        return false;
    }
}
