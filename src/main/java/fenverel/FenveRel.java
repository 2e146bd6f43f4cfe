package fenverel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This is the main class that is launched
 * 
 */
public class FenveRel {

    // We define here some elements that will be used among the whole project
    static MyWindow window;
    /**
     * Set on each Rename; Exec reads its checkboxes by row index.
     */
    static RenamePreview fenetre = null;
    
    static JTextField name;
    static JTextField season;
    static JLabel desc_name;
    static JLabel desc_img;
    
    static GridBagConstraints gbc;
    static int id;
    
    static FileManager chooser;
    static Serie serie = new Serie();
    static SerieFr serieFr = new SerieFr();
    
    static JButton b_exec;
    static JMenuItem file_new;
    static JMenuItem file_exit;
    static JMenuItem help_help;
    
    /**
     * Only "en" selects Serie; any other value switches the lookups to SerieFr.
     */
    static String lng = "en"; // select at the beginning of the software the language of the XML
    
    
    public static void main(String[] args) {
        if(args.length > 0) lng = args[0]; // the language is given as the first argument
        // We launch the main window initialisation
        window = new MyWindow();
        // The window constructor creates b_exec and the menu items, so it must run before these
        // listeners are attached.
        b_exec.addActionListener(new Rename());
        // we add actions to each buttons and menu buttons
        file_new.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                name.setText("");
                season.setText("");
            }
        });
        file_exit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        help_help.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(window, "You may find some help at http://fenverel.example", "Get some help!", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
    
    static class Rename implements ActionListener{
        // When you click on rename
        public void actionPerformed(ActionEvent e) {
            // We check if something is not fill or wrong before asking for the confirmation
            if(name.getText().equals("") | season.getText().equals("")){
                JOptionPane.showMessageDialog(window, "You have to fill the series' name and the season number to continue !", "Error", JOptionPane.ERROR_MESSAGE);
            }else if(!season.getText().matches("^([0-9]+)$")) {
                JOptionPane.showMessageDialog(window, "The season number has to be a... well... number...", "Error", JOptionPane.ERROR_MESSAGE);
            }else{
                // We initialise variables...
                String n = name.getText();
                String s = season.getText();
                String zero = "";
                // Only digits reach this point, which getNumFromFile needs because it puts this
                // text into regexes; a digit string beyond int range still makes parseInt throw.
                int se = Integer.parseInt(s);
                // We get our directory from the filechooser
                String path = chooser.getCurrentDirectory().toString();
                // and open the preview window
                fenetre = new RenamePreview();
                
                // we navigate between Fr or En version of the software
                if(lng.equals("en")){
                    // These lookups are network calls that block this event handler, while the
                    // preview window is already open.
                    id = serie.getId(n);
                    serie.loadSeason(id, se);
                }else{
                    id = serieFr.getId(n);
                    serieFr.loadSeason(id, se);
                }
                
                // We create a "virtual" directory instance and list elements
                File folder = new File(path);
                // path is the directory the chooser is currently showing, not a selected entry.
                File[] read = folder.listFiles();
                // For each element in the folder
                for (File f:read) {
                    // We check if it isn't a folder
                    if(f.isDirectory() == false){
                        String tmp_name = f.getName(); // we take the name and the file extension
                        int pos = tmp_name.lastIndexOf(".");
                        // With no dot, lastIndexOf gives -1 and ext is the whole name: "README"
                        // gives ext "README".
                        String ext = tmp_name.substring(pos+1);
                        // The extension is stripped first, so "Show.S01E03.mkv" is parsed as
                        // "Show.S01E03", which gives 3.
                        int num_ep = serie.getNumFromFile(tmp_name.replaceFirst("[.][^.]+$", ""));
                        if(num_ep != -1){
                            zero = "";
                            // This pads to two digits: episode 7 becomes "07 - Title.mkv" and
                            // episode 12 becomes "12 - Title.mkv".
                            if(num_ep<10) zero = "0"; // we add a zero when the file number is under 10
                            // we separate the case depending on language
                            String new_name;
                            if(lng.equals("en")){
                                new_name = serie.getEpisodeName(num_ep);
                            }else{
                                new_name = serieFr.getEpisodeName(num_ep);
                            }
                            // The row is checked when the episode was found, unchecked otherwise
                            if(new_name.equals("##Not Found.##")==false){
                                fenetre.addEpisode(tmp_name, zero+num_ep+" - "+new_name+"."+ext, true);
                            }else{
                                fenetre.addEpisode(tmp_name, zero+num_ep+" - "+new_name+"."+ext, false);
                            }
                        }
                    }
                }
            }
        }
    };
    
    static class Exec implements ActionListener {
        // When user confirmed the renamings
            public void actionPerformed(ActionEvent e) {
                // We get here base informations..
                String path = chooser.getCurrentDirectory().toString();
                // i counts only files that have an episode number, matching how the preview rows
                // were added.
                int i = 0, pos, num_ep;
                boolean renamed = true; // false once a checked file could not be renamed
                // and list files again from the filechooser
                File folder = new File(path);
                // This assumes listFiles returns the same files in the same order as during the
                // preview; a changed folder shifts rows against files.
                File[] read = folder.listFiles();
                // We apply the rename process, second part of the software
                for (File f:read) {
                    if(f.isDirectory() == false){ // execute if not a directory
                        String tmp_name = f.getName();
                        String zero = "";
                        pos = tmp_name.lastIndexOf(".");
                        String ext = tmp_name.substring(pos+1);
                        num_ep = serie.getNumFromFile(tmp_name.replaceFirst("[.][^.]+$", ""));
                        if(num_ep != -1){
                            String new_name;
                            if(lng.equals("en")){
                                // The title is fetched again from the loaded season, not read from
                                // the preview's New name column.
                                new_name = serie.getEpisodeName(num_ep);
                            }else{
                                new_name = serieFr.getEpisodeName(num_ep);
                            }
                            if(num_ep<10) zero = "0";
                            // We check if the element is checked or not
                            if(fenetre.isToBeRenamed(i)){
                                // This is built exactly like the preview name, e.g. path/07 -
                                // Title.mkv.
                                File target = new File(path+"/"+zero+num_ep+" - "+new_name+"."+ext);
                                // A title containing a separator or ".." would place the target
                                // outside the folder, and an existing target would be replaced, so
                                // such files are skipped.
                                if(isDirectChild(folder, target) && (target.equals(f) || !target.exists())){
                                    renamed = f.renameTo(target) && renamed;
                                }else{
                                    renamed = false;
                                }
                            }
                            i++; // "i" follows the preview rows, which were added in the same order
                        }
                    }
                }
                // When all the batch is processed we close the window and announce whether all is done
                fenetre.dispose();
                if(renamed){
                    JOptionPane.showMessageDialog(window, "Your files have been successfully renamed !");
                }else{
                    JOptionPane.showMessageDialog(window, "Some files could not be renamed !", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // we reset our fields and reload the filechooser
                name.setText("");
                season.setText("");
                chooser.rescanCurrentDirectory();
            }

            // Tells whether the target file lies directly inside the given folder
            private static boolean isDirectChild(File folder, File target){
                try {
                    // Canonical paths resolve ".." and links before comparing; an IOException
                    // counts as not a direct child.
                    return folder.getCanonicalFile().equals(target.getCanonicalFile().getParentFile());
                } catch (IOException ex) {
                    return false;
                }
            }
    };
}
