/*
 * Static DOM helpers for three steps: making a parser, picking out an element's direct children by
 * tag, and writing a document back out as XML. Each call builds a new JAXP factory, so no state is
 * shared between calls. A parser configuration failure is rethrown unchecked. A transformer
 * failure in save is wrapped in SAXException, the same checked type that DocumentBuilder.parse
 * throws.
 */
package nextapp.sdfix;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM helpers on javax.xml alone, so that the command line can use them outside Android.
 */
public class DomUtil {

  public static DocumentBuilder getDocumentBuilder() {
    try {
      // Uses the factory defaults, so the parser is neither namespace-aware nor validating.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    } catch (ParserConfigurationException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns the direct child elements of parent with the given tag name, in document order.
   */
  public static Element[] getChildElementsByTagName(Element parent, String name) {
    List<Element> elements = new ArrayList<Element>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      // Text, comment and other non-element nodes are skipped. The name must match getNodeName
      // exactly, prefix included, and only direct children are visited, never deeper descendants.
      if (node instanceof Element && name.equals(node.getNodeName())) {
        elements.add((Element) node);
      }
    }
    // Gives an empty array, never null, when nothing matches.
    return elements.toArray(new Element[elements.size()]);
  }

  /**
   * Writes the document as XML to out, which is left open. outputProperties may be null.
   */
  public static void save(Document document, OutputStream out, Properties outputProperties)
      throws SAXException {
    try {
      // With no stylesheet this is an identity transform, so the DOM tree is copied to the stream
      // as it stands.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      if (outputProperties != null) {
        transformer.setOutputProperties(outputProperties);
      }
      transformer.transform(new DOMSource(document), new StreamResult(out));
    } catch (TransformerException ex) {
      // Keeps the TransformerException as the cause.
      throw new SAXException(ex);
    }
  }
}
