package edu.talnolor.cs.gradebook.download;

import edu.talnolor.cs.gradebook.utils.AttrParser;

import html.analysis.DepthFirstAdapter;
import html.node.AInputBlock;
import html.node.ANormalBlock;
import html.node.AOpentag;
import html.node.TTb;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Analyzes an HTML form, looking for the form action and input variables.
 */
public class HitWFormAnalyzer
    extends DepthFirstAdapter
{
  private static Logger logger =
      Logger.getLogger( "edu.talnolor.cs.gradebook.download.HitWFormAnalyzer" );

  /** The form action */
  private String action = null;

  /** The items and their default values */
  private Properties inputs = new Properties();

  /**
   * Returns the form action.
   * 
   * @return The form action, or <code>null</code> if there was no form action
   */
  public String getAction()
  {
    return action;
  }

  /**
   * Returns the input variables and their default values.
   * 
   * @return A Properties object mapping input names to default values.
   */
  public Properties getInputs()
  {
    // Returns a copy, so callers can fill in values without changing the defaults found here.
    return (Properties) inputs.clone();
  }

  /** {@inheritDoc} */
  public void caseANormalBlock( ANormalBlock node )
  {
    AOpentag opentag = (AOpentag) node.getOpentag();
    String opentagName = null;
    // Some blocks have no open tag; opentagName then stays null and the block is only traversed.
    if( node.getOpentag() != null )
    {
      opentagName = opentag.getTag().getText().toLowerCase();
    }

    if( logger.isDebugEnabled() )
    {
      if( opentagName == null )
      {
        logger.debug( "Processing normal block: [NULL]" );
      }
      else
      {
        logger.debug( "Processing normal block: [" + opentagName + "]" );
      }
    }

    if( "form".equals( opentagName ) )
    {
      logger.debug( "Processing <form>" );

      TTb attrs = opentag.getTb();
      if( attrs != null )
      {
        if( logger.isDebugEnabled() )
        {
          logger.debug( "Processing attributes: [" + attrs.getText() + "]" );
        }

        // Process the attributes
        Properties props = new AttrParser().parseAttrList( attrs.getText() );

        action = props.getProperty( "action", "" );
        if( logger.isDebugEnabled() )
        {
          logger.debug( "Action = [" + action + "]" );
        }
      }

    }
    // Continues into children so nested forms and inputs are still visited.
    super.caseANormalBlock( node );
  }

  /** {@inheritDoc} */
  public void caseAInputBlock( AInputBlock node )
  {
    logger.debug( "Processing input block" );

    TTb attrs = node.getTb();
    if( attrs != null )
    {
      if( logger.isDebugEnabled() )
      {
        logger.debug( "Processing attributes: [" + attrs.getText() + "]" );
      }

      // Process the component's attributes
      Properties props = new AttrParser().parseAttrList( attrs.getText() );

      // Only process it if it has an input name
      String name = props.getProperty( "name" );
      if( name != null )
      {
        // Get the current contents
        String value = props.getProperty( "value", "" );
        inputs.setProperty( name, value );

        if( logger.isDebugEnabled() )
        {
          logger.debug( "    Input [" + name + "] = [" + value + "]" );
        }
      }
    }
    super.caseAInputBlock( node );
  }
}
