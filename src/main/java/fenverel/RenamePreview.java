package fenverel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Display all the preview
 * it displays a JTable able to contain any kind of element
 * 
 */
public class RenamePreview extends JFrame {
    /**
     * These are static, so each new preview replaces the table and model that addEpisode and
     * isToBeRenamed work on.
     */
    static JTable table = null;
    static DefaultTableModel model;
    
    public RenamePreview(){
        // Now let's consider the organization of components in the window
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Elements from the future table
        model = new DefaultTableModel(){
            // Column types come from row 0, so every row must hold a Boolean and then two Strings,
            // the way addEpisode adds them.
            @Override
            public Class<?> getColumnClass(int colIndex) {
            // Use the class of the first row's value so that booleans are shown as checkboxes
                return getValueAt(0, colIndex).getClass();
            }

            @Override
            public boolean isCellEditable(int row,int col){
                // Avoid user to change the old and new name
                if(col == 1 || col == 2){
                    return false;
                }else{
                    return true;
                }
            }
        };
        
        // Now I initialize all base window settings
        this.setTitle("Confirm");
        ImageIcon img = new ImageIcon("icon-min.png");
        this.setIconImage(img.getImage());
        // We define the window position by taking the position of the main window and adding +20
        int left = FenveRel.window.getX()+20;
        int top = FenveRel.window.getY()+20;
        // The preview opens 20 px right of and below the main window: with the main window at
        // (50,50) it opens at (70,70).
        this.setBounds(left, top, 400, 400);
        this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
        this.setLayout(layout);
        this.setResizable(false);
        
        // We specify the headers of each columns
        model.addColumn("");
        model.addColumn("Old name");
        model.addColumn("New name");
         
        // And add it in the table
        table = new JTable(model);
        
        JScrollPane scrollPane = new JScrollPane(table);
        
        // Define the first column as checkboxes
        JCheckBox box = new JCheckBox();
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(box));
        // These widths are relative because the table fits all columns into its viewport, so
        // column 0 stays narrow and column 2 gets the most room.
        table.getColumnModel().getColumn(0).setPreferredWidth(1); // 1px to display only the checkbox
        // All other columns fill the table !
        table.getColumnModel().getColumn(1).setPreferredWidth(400);
        table.getColumnModel().getColumn(2).setPreferredWidth(800);
        table.setRowHeight(20);
        
        // And our button who allows to launch the renaming
        JButton btn = new JButton("Rename");
        
        // We define there placement a size as we did before
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = gbc.CENTER;
        gbc.fill = gbc.HORIZONTAL;
        gbc.weighty = 10;
        this.add(new JLabel("<html><body><h2 style=\"margin:0px;\"><center>.: Rename Preview :.</center></h2><i>The following files will be renamed :</i></body></html>"), gbc);
        gbc.gridy++;
        gbc.fill = gbc.BOTH;
        gbc.weighty = 95;
        gbc.weightx = 100;
        this.add(scrollPane, gbc);
        gbc.gridy++;
        gbc.weighty = 5;
        // Exec renames by row index, so the rows must stay in the order the files were listed;
        // nothing here sorts or removes them.
        btn.addActionListener(new FenveRel.Exec());
        gbc.fill = gbc.NONE;        
        this.add(btn, gbc);
        
        this.setVisible(true);
    }
    
    public void addEpisode(String old_name, String new_name, boolean act){
        if(act){
            model.addRow(new Object[]{new Boolean(true), old_name, new_name});
        }else{
            model.addRow(new Object[]{new Boolean(false), old_name, new_name});
        }
    }
    
    // This function checks if the cell i in the first columns (checkbox) is set to true or not
    public boolean isToBeRenamed(int i){
        // Column 0 only holds Booleans, from addEpisode or the checkbox editor, so this cast and
        // unboxing hold.
        if((Boolean)(table.getValueAt(i,0)) == false){
            return false;
        }else{
            return true;
        }
    }
    
}
