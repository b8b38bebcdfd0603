/*
 * Reads the auditTrail mapper and the sampledEvents dataset from their Nucleus registries and
 * checks their properties. Each one is then written into a fresh DOM Document by its translator
 * and read back, and the copy is compared with the original. ids() reduces mappings to one sorted
 * string, so the comparisons do not depend on the order of the mapping arrays. Every component
 * lookup goes through Nucleus.startNucleus("config").
 */
package atg.reporting.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import atg.nucleus.Nucleus;
import atg.service.registry.Registry;

import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/** Mapper and dataset XML of config/ read into beans through the registries, and written back. */
public class DatasetXmlTest {

  static Object resolve(String pName) {
    return Nucleus.startNucleus("config").resolveName(pName);
  }

  static Document newDocument() throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
  }

  /**
   * Each mapping becomes "id=property", with "*" after the id of the time key, for example
   * dss_audit_trail_event_time*=timestamp. The TreeSet sorts the entries and collapses duplicates
   * before toString.
   */
  static String ids(DatasetMapping[] pMappings) {
    TreeSet ids = new TreeSet();
    for (int i = 0; i < pMappings.length; i++)
      ids.add(pMappings[i].getID() + (pMappings[i].isTimeKey() ? "*" : "") + "=" + pMappings[i].getPropertyName());
    return ids.toString();
  }

  @Test
  public void mapperAndDatasetRoundTrip() throws Exception {
    Mapper mapper = (Mapper) ((Registry) resolve("/atg/registry/Mappers")).getItem("/auditTrail.xml");
    assertEquals("Audit trail", mapper.getDisplayName());
    assertEquals("/atg/reporting/datacollection/AuditTrailLoggerQueue", mapper.getDataListenerName());
    assertEquals("dss_audit_trail", mapper.getBaseTableName());
    assertEquals("dataset_id", mapper.getIDColumnName());
    assertEquals("event_time", mapper.getTimeKeyColumnName());
    // Each id here is the base table name, an underscore and a column name. The only starred entry
    // is event_time, matching the time key column checked above.
    String expected = "[dss_audit_trail_dataset_id=datasetId, dss_audit_trail_event_time*=timestamp, "
      + "dss_audit_trail_label=context.label, dss_audit_trail_process_name=context.processName, "
      + "dss_audit_trail_profile_id=context.subject.repositoryId, dss_audit_trail_segment_name=context.segmentName, "
      + "dss_audit_trail_session_id=context.sessionId]";
    assertEquals(expected, ids(mapper.getMappings()));
    // The session id mapping exists but is hidden. findMapping returns null if the id is absent,
    // which would fail this line with a NullPointerException.
    assertFalse(findMapping(mapper.getMappings(), "dss_audit_trail_session_id").isVisible());

    MapperTranslator mt = (MapperTranslator) resolve("/atg/reporting/MapperTranslator");
    Document doc = newDocument();
    mt.toDocument(mapper, doc, null);
    // The copy is read from the same document the translator just filled.
    Mapper back = (Mapper) mt.fromDocument(doc, null);
    assertEquals(expected, ids(back.getMappings()));
    assertEquals(mapper.getDataSource(), back.getDataSource());
    assertEquals(mapper.getDataListenerName(), back.getDataListenerName());

    Dataset dataset = (Dataset) ((Registry) resolve("/atg/registry/Datasets")).getItem("/sampledEvents.xml");
    assertEquals("/sampledEvents.xml", dataset.getID());
    assertEquals("/processEvent.xml", dataset.getMapperName());
    assertEquals("dss_process_event", dataset.getBaseTableName());
    assertEquals("dynamo:/atg/dynamo/service/jdbc/JTDataSource", dataset.getDataSource());
    assertTrue(dataset.hasTimeKey());
    // The sampling filter and rate are strings, so the comparison is against "50" and not the
    // number 50.
    assertEquals("event", dataset.getSamplingCriteria().getFilter());
    assertEquals("50", dataset.getSamplingCriteria().getRate());

    DatasetTranslator dt = (DatasetTranslator) resolve("/atg/reporting/DatasetTranslator");
    doc = newDocument();
    dt.toDocument(dataset, doc, null);
    Dataset again = (Dataset) dt.fromDocument(doc, null);
    assertEquals("/sampledEvents.xml", again.getID());
    assertEquals("/processEvent.xml", again.getMapperName());
    assertEquals("event", again.getSamplingCriteria().getFilter());
    assertEquals("50", again.getSamplingCriteria().getRate());
    // The dataset's own mappings must survive the round trip as well, compared in their id string
    // form.
    assertEquals(ids(dataset.getMappings()), ids(again.getMappings()));
  }

  /**
   * Linear search by id that returns the first match, or null.
   */
  static DatasetMapping findMapping(DatasetMapping[] pMappings, String pID) {
    for (int i = 0; i < pMappings.length; i++)
      if (pMappings[i].getID().equals(pID)) return pMappings[i];
    return null;
  }
}
