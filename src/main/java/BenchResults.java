/*
 * Keeps a text file of best benchmark times, one line per test, clock and CPU label, holding the
 * test, elapsed time, clock and CPU. addResult copies the file into a temporary one, replacing the
 * matching line when the new time is smaller or appending one when none matches. Then the old file
 * becomes the backup and the temporary file takes its name; if nothing changed, the temporary file
 * is deleted. Every new or improved line is also appended to a separate log file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

public class BenchResults
{
  static final protected String DEFAULT_FILE_NAME = "results.txt";
  static final protected String BACKUP_FILE_NAME = "results.bak";
  static final protected String TEMP_FILE_NAME = "results.tmp";
  static final protected String ENHANCED_FILE_NAME = "enhanced.txt";
  static final protected String TEST_PATTERN = "#0";
  static final protected String ELAPSED_PATTERN = " 0";

  protected String fileName;
  protected String fileNameBak;
  protected String fileNameTmp;

  /**
   * A null name selects results.txt with its .bak and .tmp companions; otherwise those suffixes
   * are appended to the given name.
   */
  public BenchResults( String fn )
    {
      if(fn == null)
        {
	  fileName = DEFAULT_FILE_NAME;
	  fileNameBak = BACKUP_FILE_NAME;
	  fileNameTmp = TEMP_FILE_NAME;
        }
      else
        {
	  fileName = fn;
	  fileNameBak = fn+".bak";
	  fileNameTmp = fn+".tmp";
        }
    }

  /**
   * Inserts spaces before the field just formatted until it spans width characters; elapsed 12345
   * at width 8 gets three.
   */
  static private void alignRight( StringBuffer buf,
                                  FieldPosition pos,
				  int width )
    {
      if((buf==null)||(pos==null)) return;
      if(pos.getEndIndex()-pos.getBeginIndex() >= width) return;
      width -= pos.getEndIndex()-pos.getBeginIndex();
      do
        {
          buf.insert( pos.getBeginIndex(), ' ' );
        } while(--width > 0);
    }

  /**
   * Moves pos past space characters so each number, and the CPU label, starts at its first
   * non-space character.
   */
  static private void skipWhiteSpaces( String buf,
                                       ParsePosition pos )
    {
      int ptr = pos.getIndex();
      while((ptr<buf.length())&&(Character.isSpaceChar( buf.charAt( ptr ) )))
        ptr++;
      pos.setIndex( ptr );
    }

  /**
   * Appends one line to enhanced.txt, creating it if needed; a failure to open it is ignored.
   */
  static private void enhancedResult( String line )
    {
      try
        {
          PrintStream enhRes;
          enhRes = new PrintStream( new FileOutputStream( ENHANCED_FILE_NAME,
	    true ) );
          enhRes.println( line );
          enhRes.close();
        } catch(FileNotFoundException e) {}
    }

  public boolean addResult( int test,
                            int clock,
			    String cpu,
			    long elapsed )
    {
      BufferedReader oldRes;
      String line;
      try
        {
          oldRes = new BufferedReader( new FileReader( fileName ) );
        } catch(FileNotFoundException e)
        {
	  System.out.println( "Result file '"+fileName+"' was not found! "+
	                      "Creating a new one.." );
	  oldRes = null;
	}
      File newFile = new File( fileNameTmp );
      PrintStream newRes;
      try
        {
          newRes = new PrintStream( new FileOutputStream( newFile ) );
        } catch(FileNotFoundException e)
        {
	  System.out.println( "Cannot write to the '"+fileNameTmp+
	                      "' result file!" );
	  return false;
        }
      DecimalFormat fmt = new DecimalFormat();
      StringBuffer nLine = new StringBuffer();
      FieldPosition fPos = new FieldPosition( 0 );
      boolean notFound = true;
      boolean changed = false;
      if(oldRes != null)
        {
          ParsePosition pos = new ParsePosition( 0 );
	  try
	    {
	      while((line=oldRes.readLine()) != null)
		{
                  // Lines are parsed only until the first match. A line whose three numbers fail
                  // to parse hits continue and is not copied; every line after the match is copied
                  // unchanged.
                  if(notFound)
                    {
	              pos.setIndex( 0 );
		      skipWhiteSpaces( line, pos );
		      Number num = fmt.parse( line, pos );
		      if(num == null) continue;
		      int oTest = num.intValue();
		      skipWhiteSpaces( line, pos );
		      num = fmt.parse( line, pos );
		      if(num == null) continue;
		      long oElapsed = num.longValue();
		      skipWhiteSpaces( line, pos );
		      num = fmt.parse( line, pos );
		      if(num == null) continue;
		      int oClock = num.intValue();
		      skipWhiteSpaces( line, pos );
		      String oCpu = line.substring( pos.getIndex() );
		      // The CPU label is the rest of the line after the clock and must match exactly.
		      if(cpu.equals( oCpu ) &&
		         (oClock == clock) &&
			 (oTest == test))
			{
			  notFound = false;
			  // Only a faster time rebuilds the line, padding the test to 2, the elapsed time to 8
			  // and the clock to 4 digit columns.
			  if(elapsed < oElapsed)
			    {
                              changed = true;
			      fmt.applyPattern( TEST_PATTERN );
			      fmt.format( test, nLine, fPos );
			      alignRight( nLine, fPos, 2 );
			      fmt.applyPattern( ELAPSED_PATTERN );
			      fmt.format( elapsed, nLine, fPos );
			      alignRight( nLine, fPos, 8 );
			      fmt.format( clock, nLine, fPos );
			      alignRight( nLine, fPos, 4 );
			      nLine.append( " " );
			      nLine.append( cpu );
			      line = new String( nLine );	    
                              enhancedResult( line );
			    }
			}
                    }
		  newRes.println( line );
		}
	      oldRes.close();
	    } catch (IOException e) {}
	}
      // With no matching line, the result is appended as a new one, which also counts as a change.
      if(notFound)
        {
          changed = true;
	  fmt.applyPattern( TEST_PATTERN );
	  fmt.format( test, nLine, fPos );
	  alignRight( nLine, fPos, 2 );
	  fmt.applyPattern( ELAPSED_PATTERN );
	  fmt.format( elapsed, nLine, fPos );
	  alignRight( nLine, fPos, 8 );
	  fmt.format( clock, nLine, fPos );
	  alignRight( nLine, fPos, 4 );
	  nLine.append( " " );
	  nLine.append( cpu );
	  newRes.println( nLine );
	  enhancedResult( new String( nLine ) );
        }
      newRes.close();
      if(changed)
        {
          File oldFile = new File( fileName );
	  // A backup is made only when an old file existed, and any earlier backup is deleted first.
	  if(oldRes != null)
	    {
	      File bakFile = new File( fileNameBak );
	      if(bakFile.exists())
	        bakFile.delete();
	      oldFile.renameTo( bakFile );
	    }
	  newFile.renameTo( oldFile );
        }
      else
        newFile.delete();
      return changed;
    }

  public void close() {}
}
