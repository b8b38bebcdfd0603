<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE process SYSTEM "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd">
<!-- Document review: editors start it; the author task is claimed and its outcome approves
     (the document's workspace is checked in) or rejects the document. -->
<process author="workflow" creation-time="1700000000000" enabled="true" last-modified-by="workflow" modification-time="1700000000000">
  <segment migrate-subjects="true">
    <segment-name>main</segment-name>
    <event id="1">
      <event-name>atg.workflow.StartWorkflow</event-name>
      <filter operator="eq">
        <event-property><property-name>processName</property-name></event-property>
        <constant>/documentReview.wdl</constant>
      </filter>
      <filter operator="eq">
        <event-property><property-name>segmentName</property-name></event-property>
        <constant>main</constant>
      </filter>
      <attributes>
        <attribute name="atg.workflow.elementType"><constant>startWorkflow</constant></attribute>
        <attribute name="atg.workflow.name"><constant>documentReview</constant></attribute>
        <attribute name="atg.workflow.displayName"><constant>Document review</constant></attribute>
        <attribute name="atg.workflow.acl"><constant>wfEditors:execute</constant></attribute>
      </attributes>
    </event>
    <action id="2">
      <action-name>declareAsset</action-name>
      <attributes>
        <attribute name="atg.workflow.elementType"><constant>declareAsset</constant></attribute>
        <attribute name="atg.workflow.name"><constant>document</constant></attribute>
        <attribute name="atg.workflow.assetRepositoryPath"><constant>/atg/workflow/WorkflowSubjectRepository</constant></attribute>
        <attribute name="atg.workflow.assetItemType"><constant>document</constant></attribute>
        <attribute name="atg.workflow.assetRequired"><constant type="java.lang.Boolean">true</constant></attribute>
      </attributes>
    </action>
    <label id="3">
      <attributes>
        <attribute name="atg.workflow.elementType"><constant>task</constant></attribute>
        <attribute name="atg.workflow.name"><constant>author</constant></attribute>
        <attribute name="atg.workflow.displayName"><constant>Write the document</constant></attribute>
        <attribute name="atg.workflow.acl"><constant>wfEditors:write,execute;wfCarol:execute</constant></attribute>
        <attribute name="atg.workflow.priority"><constant type="java.lang.Integer">3</constant></attribute>
        <attribute name="atg.workflow.assignable"><constant type="java.lang.Boolean">true</constant></attribute>
        <attribute name="atg.workflow.taskSubject"><constant>document</constant></attribute>
      </attributes>
    </label>
    <action id="4">
      <action-name>emailNotifyTaskActors</action-name>
      <action-param name="template"><constant>/atg/workflow/templates/taskNotify.txt</constant></action-param>
      <action-param name="taskElementId"><constant>3</constant></action-param>
      <action-param name="recipientSet"><constant>permittedActors</constant></action-param>
    </action>
    <fork id="5" exclusive="true">
      <branch id="5.1">
        <event id="5.1.1">
          <event-name>atg.workflow.TaskOutcome</event-name>
          <filter operator="eq">
            <event-property><property-name>processName</property-name></event-property>
            <constant>/documentReview.wdl</constant>
          </filter>
          <filter operator="eq">
            <event-property><property-name>outcomeElementId</property-name></event-property>
            <constant>5.1.1</constant>
          </filter>
          <attributes>
            <attribute name="atg.workflow.elementType"><constant>outcome</constant></attribute>
            <attribute name="atg.workflow.name"><constant>approve</constant></attribute>
            <attribute name="atg.workflow.displayName"><constant>Approve</constant></attribute>
          </attributes>
        </event>
        <action id="5.1.2">
          <action-name>checkInWorkspace</action-name>
        </action>
        <action id="5.1.3">
          <action-name>emailNotifyTaskActors</action-name>
          <action-param name="template"><constant>/atg/workflow/templates/taskNotify.txt</constant></action-param>
      <action-param name="taskElementId"><constant>3</constant></action-param>
          <action-param name="recipientSet"><constant>ownerOrPermittedActors</constant></action-param>
        </action>
      </branch>
      <branch id="5.2">
        <event id="5.2.1">
          <event-name>atg.workflow.TaskOutcome</event-name>
          <filter operator="eq">
            <event-property><property-name>processName</property-name></event-property>
            <constant>/documentReview.wdl</constant>
          </filter>
          <filter operator="eq">
            <event-property><property-name>outcomeElementId</property-name></event-property>
            <constant>5.2.1</constant>
          </filter>
          <attributes>
            <attribute name="atg.workflow.elementType"><constant>outcome</constant></attribute>
            <attribute name="atg.workflow.name"><constant>reject</constant></attribute>
            <attribute name="atg.workflow.displayName"><constant>Reject</constant></attribute>
          </attributes>
        </event>
        <action id="5.2.2">
          <action-name>emailNotifyTaskActors</action-name>
          <action-param name="template"><constant>/atg/workflow/templates/taskNotify.txt</constant></action-param>
      <action-param name="taskElementId"><constant>3</constant></action-param>
          <action-param name="recipientSet"><constant>owner</constant></action-param>
        </action>
      </branch>
    </fork>
  </segment>
</process>
