package fenverel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Display the main window
 * 
 */
public class MyWindow extends JFrame {
    
    public MyWindow(){
        
        // We initialize the base window settings
        this.setTitle("Series Rename - 1.0");
        // The icon path is relative to the working directory; a missing file gives an empty image,
        // not an exception.
        ImageIcon img = new ImageIcon("icon-min.png");
        this.setIconImage(img.getImage());
        // Closing this window disposes it instead of exiting; the JVM can end once no displayable
        // window remains.
        this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
        this.setBounds(50, 50, 800, 400);
        this.setResizable(false);
        GridBagLayout layout = new GridBagLayout();
        // We create the menu bar
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenu help = new JMenu("Help");
        // We create the different menus elements
        FenveRel.file_new = new JMenuItem("New session");
        // These shared fields must be created here, because main attaches listeners to them right
        // after this constructor returns.
        FenveRel.file_exit = new JMenuItem("Exit");
        FenveRel.help_help = new JMenuItem("Get some help !");
        // We add those elements
        file.add(FenveRel.file_new);
        file.addSeparator();
        file.add(FenveRel.file_exit);
        help.add(FenveRel.help_help);
        // And applay the menu bar
        menuBar.add(file);
        menuBar.add(help);
        this.setJMenuBar(menuBar);
        
        // Now let's consider the organization of components in our window
        // All the elements fit in a horizontal JSplitPane, I call left
        // the component that is on the left and to describe the right one..
        // turn your head in the other way..
        // 
        // We create the panels
        JPanel gauche = new JPanel();
        JPanel droite = new JPanel();
        JPanel haut = new JPanel();
        JPanel bas = new JPanel();
        JSplitPane h_split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, gauche, droite);
        this.add(h_split);
        // With the divider hidden and the frame fixed at 800 px wide, the left pane keeps 300 px
        // and the right pane takes the rest.
        h_split.setDividerLocation(300);
        // We set layout that take care about alignment of elements
        gauche.setLayout(layout);
        haut.setLayout(layout);
        bas.setLayout(layout);
        h_split.setDividerSize(0);
        
////////////////////////// LEFT PART
        // We create labels, textfield and buttons 
        JLabel _title = new JLabel("<html><body><h1 style=\"margin:0px;\">Series' Files Renamer</h1><i>Automatic File Renamer</i></body></html>");
        JLabel _name = new JLabel("Series' name");
        JLabel _season = new JLabel("Season number");
        FenveRel.b_exec = new JButton("Rename the files");
        FenveRel.name = new JTextField("");
        FenveRel.season = new JTextField("");
        // We have to set elements' position (gridx, gridy) and with (gridwidth..)
        FenveRel.gbc = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add, so changing this one object between
        // adds only affects later components.
        FenveRel.gbc.insets = new Insets(0,10,0,10); // 10px space on the left and right of each component
        // Left grid: the title is at (1,1) spanning 3 columns, the labels at (1,2) and (1,3), the
        // button at (1,4) spanning 3, and the fields at (2,2) and (2,3) spanning 2.
        FenveRel.gbc.gridx = 1;
        FenveRel.gbc.gridy = 1;
        FenveRel.gbc.gridwidth = 3;
        FenveRel.gbc.gridheight = 1;
        FenveRel.gbc.weighty = 20; // the distribution of the element in the field
        FenveRel.gbc.anchor = GridBagConstraints.CENTER; // Place the elements in the center of their cell
        gauche.add(_title, FenveRel.gbc); // We add the title and set placement and size
        FenveRel.gbc.fill =  GridBagConstraints.BOTH; // fill the cell in both directions
        FenveRel.gbc.weighty = 2; // distribution
        FenveRel.gbc.weightx = 1; // distribution
        FenveRel.gbc.gridwidth = 1;
        FenveRel.gbc.gridy++;
        gauche.add(_name, FenveRel.gbc); // We add the name label and set placement and size
        FenveRel.gbc.gridy++;
        gauche.add(_season, FenveRel.gbc); // We add the season label and set placement and size
        FenveRel.gbc.gridy++;
        FenveRel.gbc.gridwidth = 3;
        FenveRel.gbc.fill = GridBagConstraints.NONE;
        gauche.add(FenveRel.b_exec, FenveRel.gbc); // We add the button and set placement and size
        FenveRel.gbc.gridwidth = 2;
        FenveRel.gbc.fill = GridBagConstraints.HORIZONTAL; // Width = 100%
        FenveRel.gbc.gridx = 2;
        FenveRel.gbc.gridy = 2;
        // weightx 30 against 1 for the labels sends almost all the spare width to the text fields.
        FenveRel.gbc.weightx = 30;
        gauche.add(FenveRel.name, FenveRel.gbc); // We add the name field and set placement and size
        FenveRel.gbc.weightx = 30;
        FenveRel.gbc.gridx = 2;
        FenveRel.gbc.gridy++;
        FenveRel.gbc.gridwidth = 2;
        gauche.add(FenveRel.season, FenveRel.gbc); // Ibid. with season field

///////////////////////// RIGHT PART
        FenveRel.chooser = new FileManager();
        // droite keeps JPanel's default FlowLayout, so these constraints do not position its
        // components.
        FenveRel.gbc.gridx = 1;
        FenveRel.gbc.gridy = 1;
        FenveRel.gbc.fill = GridBagConstraints.HORIZONTAL;
        FenveRel.gbc.weighty = 1;
        droite.add(new JLabel("<html><body>Find and enter the folder where the series' files are located :</body></html>"), FenveRel.gbc);
        FenveRel.gbc.gridy++;
        FenveRel.gbc.weighty = 90;
        droite.add(FenveRel.chooser, FenveRel.gbc);
        
        // At the end we display the window
        this.setVisible(true);
    }
    
}
