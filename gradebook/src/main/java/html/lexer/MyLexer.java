package html.lexer;

import html.node.TEtag;
import html.node.TInput;
import html.node.TTag;

import java.io.IOException;
import java.io.PushbackReader;

/**
 * The lexer for the generated HTML parser. A tag token is matched together with its '<' or '</',
 * so that a lone '<' in the text is not taken for a tag; this drops that prefix, leaving the
 * element name as the token's text.
 */
public class MyLexer extends Lexer
{
  public MyLexer( PushbackReader in )
  {
    super( in );
  }

  protected void filter() throws LexerException, IOException
  {
    if( token instanceof TTag || token instanceof TInput )
    {
      token.setText( token.getText().substring( 1 ) );
    }
    else if( token instanceof TEtag )
    {
      token.setText( token.getText().substring( 2 ) );
    }
  }
}
