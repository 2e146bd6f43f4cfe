package fenverel;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instance who represent the serie found on TVRage
 * 
 */
public class Serie {
    
    /**
     * Static, so every Serie instance shares the last loaded season.
     */
    static Element seasonRoot;
    static int sea_num;
    
    // Does nothing
    public void Serie(){
    
    }
    
    public int getId(String search){
        String id = "0";
        try {
            // Creating the final URL that will be used to get the informations
            String url = "http://services.tvrage.com/feeds/search.php?show="+search.replace(" ", "%20");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The feed is remote: no external entities or DTDs are loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Only the spaces of the search text are replaced, so other characters reach the URL
            // unchanged. Opening the stream is a blocking network call.
            Document document = db.parse(new URL(url).openStream());
            
            // Getting the id of the show
            NodeList list = document.getElementsByTagName("showid");
            if(list.getLength() >= 1){
                id = list.item(0).getTextContent();
            }
        } catch (IOException | SAXException ex) {
            Logger.getLogger(Serie.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(Serie.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Returns 0 when the request fails or no show matches; a non-numeric showid makes parseInt
        // throw.
        return Integer.parseInt(id);
    }
   
    // This function load parameters into the serie instance to be accessible for other function
    public void loadSeason(int id, int se){
        seasonRoot = null;
        try {
            String url = "http://services.tvrage.com/feeds/full_show_info.php?sid="+id;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The feed is remote: no external entities or DTDs are loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(new URL(url).openStream());
            // Seasons count from 1, so se=2 reads the second Season element. An out-of-range
            // number stores null, and so does a failed fetch.
            seasonRoot = (Element)document.getElementsByTagName("Season").item(se-1);
        } catch (IOException | SAXException ex) {
            Logger.getLogger(Serie.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(Serie.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public String getEpisodeName(int num_ep){
        if(seasonRoot == null){
            return "##Not Found.##";
        }else{
            String new_name = "##Not Found.##";
            // Titles are 1-based in document order: num_ep=3 reads the third title of the season.
            NodeList children = seasonRoot.getElementsByTagName("title");
            int max = children.getLength();
            if(num_ep >= 1 && num_ep-1 < max){
                new_name = children.item(num_ep-1).getTextContent();
            }
            return new_name;
        }
    }
    
    // Extracts the episode number from a file name (without extension)
    public int getNumFromFile(String name){
        /* The goal is here to return the number associated with the file
         * we want to have allways a sigle number caracter at each call 
         * this function has a particular goal to  work in the context of
         * episode's filenames
         */
        if(name.matches("^([0-9]+)$")){ // Test if name is equal a number of one ore several digits
            // The patterns are tried top to bottom and the first match wins; a name made only of
            // digits, like "12", is taken whole.
            return Integer.parseInt(name);
        }else if(name.matches("(.*)S([0-9]+)E([0-9]+)(.*)")){ // Match files containing SxxEyy
            // "Show.S02E05.720p" gives 5.
            return Integer.parseInt(name.replaceAll("(.*)S([0-9]+)E([0-9]+)(.*)","$3"));
        }else if(name.matches("(.*)"+FenveRel.season.getText()+"([0-9]{2})(.*)")){  // Match (.*)SEASON((DIGIT)2)(.*)
            // The season text is put into the regex, which relies on it holding only digits. With
            // season 2, "Show 205 HDTV" gives 5, and the greedy prefix makes the last match count.
            return Integer.parseInt(name.replaceAll("(.*)"+FenveRel.season.getText()+"([0-9]{2})(.*)","$2"));
        }else if(name.matches("(.*)"+FenveRel.season.getText()+"x([0-9]{1,2})(.*)")){  // Match (.*)SEASONx((DIGIT)2)(.*)
            // With season 1, "Show 1x07" gives 7.
            return Integer.parseInt(name.replaceAll("(.*)"+FenveRel.season.getText()+"x([0-9]{1,2})(.*)","$2"));
        }else if(name.matches("^([0-9]{1,2})(.*)")){ // With filenames that start with a number 09something 12something
            return Integer.parseInt(name.replaceAll("^([0-9]{1,2})(.*)", "$1"));
        }else if(name.matches("(.*)([0-9]{2})(.*)")){ // The matching of two digits place
            // The greedy (.*) picks the last pair of digits: "Part12 v34" gives 34.
            return Integer.parseInt(name.replaceAll("(.*)([0-9]{2})(.*)", "$2"));
        }else if(name.matches("(.*)([0-9]{1})(.*)")){ // The matching of one digit place
            return Integer.parseInt(name.replaceAll("(.*)([0-9]{1})(.*)", "$2"));
        }else{ // no number found
            // -1 tells callers to leave the file out of both the preview and the rename.
            return -1;
        }
    }
}
