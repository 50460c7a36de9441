package html.parser;

import html.lexer.Lexer;

/**
 * The parser for the generated HTML grammar, read from a MyLexer.
 */
public class MyParser extends Parser
{
  public MyParser( Lexer lexer )
  {
    super( lexer );
  }
}
