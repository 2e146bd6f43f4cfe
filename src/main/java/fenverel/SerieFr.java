package fenverel;

import java.io.IOException;
import java.net.MalformedURLException;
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
 * Series lookup used when the selected language is not English
 * 
 */
public class SerieFr {

    /**
     * Static, shared by every SerieFr instance; it holds the last season loaded.
     */
    static Element season;
        
    // Does nothing
    public void Serie(){
        
    }
    
    public int getId(String search){
        String id = "0";
        // This uses the same search feed as Serie; only the spaces in the name are replaced.
        String url = "http://services.tvrage.com/feeds/search.php?show="+search.replace(" ", "%20");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The feed is remote: no external entities or DTDs are loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(new URL(url).openStream());
            
            // Getting the id of the show
            NodeList list = document.getElementsByTagName("showid");
            if(list.getLength() >= 1){
                id = list.item(0).getTextContent();
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(SerieFr.class.getName()).log(Level.SEVERE, null, ex);
        }
        // 0 means no match or a failed request; a non-numeric showid makes parseInt throw.
        return Integer.parseInt(id);
    }
   
    // This function load the season into the serieFr instance
    public void loadSeason(int id, int se){
        String url = "http://services.tvrage.com/feeds/full_show_info.php?sid="+id;
        season = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The feed is remote: no external entities or DTDs are loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(new URL(url).openStream());
            // se is 1-based. An index past the last season stores null, and so does any exception.
            season = (Element)document.getElementsByTagName("Season").item(se-1);
        }catch (ParserConfigurationException | MalformedURLException ex) {
            Logger.getLogger(SerieFr.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(SerieFr.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SerieFr.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public String getEpisodeName(int num_ep){
        if(season == null){
            // No season loaded, or none found: the not-found marker, so the caller leaves such rows unchecked.
            return "##Not Found.##";
        }else{
            // Callers compare against this exact marker to decide whether a row starts checked.
            String new_name = "##Not Found.##";
            NodeList children = season.getElementsByTagName("title");
            int max = children.getLength();
            // num_ep is 1-based, so 4 reads the fourth title.
            if(num_ep >= 1 && num_ep-1 < max){
                new_name = children.item(num_ep-1).getTextContent();
            }
            return new_name;
        }
    }
}
