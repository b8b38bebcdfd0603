/*
 * Represents a function applied to an ordered array of term expressions, with the function
 * identified by a numeric functor code held as the value;
 * ExpressionBuilderImpl.createFunctionExpression creates it with the code boxed as an Integer.
 * getType and toString both switch on the same codes: getType maps each code to a result class,
 * and toString maps it to a printed name. toString then renders the terms recursively in a
 * parenthesised prefix form. The terms are fixed at construction and read through getNumTerms and
 * getTerm.
 */
package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;

/**
 * Implementation of the Expression interface - a function expression.
 */
public class FunctionExpression 
  implements Expression, java.io.Serializable
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/FunctionExpression.java#2 $$Change: 651448 $";

  static final long serialVersionUID = -1507397749064065292L;


  //----------------------------------------------------------------------
  // Property: value
  //----------------------------------------------------------------------
  Object mValue;
  void setValue(Object pValue)
  { mValue = pValue; }
  /**
   * Holds the functor code. getType and toString cast it to Number, so a value of any other type
   * fails there with ClassCastException.
   */
  public Object getValue()
  { return(mValue); }

  // Result type of the function, keyed by functor code (see toString()).
  public Class getType()
  { 
    // Object.class is the fallback for any code not listed below, including codes that toString
    // can only print as their raw number.
    Class type = Object.class;

    // Codes group by result. The arithmetic codes 400 to 403, plus TRUNC, POW and SQRT, give
    // Double. MOD, LEN, ABS, FLOOR, CEIL and ROUND give Integer. The other string functions give
    // String, and the date and time parts and both timestamp functions give Integer.
    switch(((Number)getValue()).intValue()) {
		case 400:
    case 401:
    case 402:
    case 403:
    case 415:
    case 416:
    case 417:
      type =  Double.class;
      break;
		case 410:
    case 421:
    case 411:
    case 412:
    case 413:
    case 414:
      type =  Integer.class;
      break;
    case 420:
    case 422:
    case 424:
    case 423:
    case 425:
    case 426:
      type =  String.class;
      break;
    case 430:
    case 431:
    case 432:
    case 433:
    case 434:
    case 440:
    case 441:
    case 442:
    case 450:
    case 451:
      type =  Integer.class;
      break;
    default:
      type = Object.class;
      break;
    }
    return(type); 
  }

  //----------------------------------------------------------------------
  void setTerms(Expression[] pTerms)
  { mTerms = pTerms; }
  Expression[] getTerms()
  { return(mTerms); }
  //----------------------------------------------------------------------
  public int getNumTerms()
  { return(mTerms.length); }
  

  //----------------------------------------------------------------------
  Expression[] mTerms;
  //----------------------------------------------------------------------
  public FunctionExpression(Object pValue, Expression[] pTerms)
    throws MDException
  {
    // Keeps the given array itself, not a copy, so later changes to that array show through
    // getTerm, getNumTerms and toString.
    setValue(pValue);
    setTerms(pTerms);
  }
  
  //----------------------------------------------------------------------
  public Expression getTerm(int pTermIndx)
    throws MDException
  { 
    Expression locExpr = null;
    // An index at or past the end returns null rather than throwing; for example, index 2 on a
    // two-term function gives null.
    if(pTermIndx < getTerms().length) {
      locExpr = getTerms()[pTermIndx]; 
    }
    return(locExpr);
  }

  //----------------------------------------------------------------------
  public String toString()
  {
    String functor = null;
    // Unknown codes reach the default branch, which prints the value's own toString; for example,
    // code 999 with one term a renders as "(999 a)".
    switch(((Number)getValue()).intValue()) {
		case 400:
    		functor = "+";
    		break;
		case 401:
      		functor = "-";
      		break;
		case 402:
      		functor = "*";
      		break;
		case 403:
      		functor = "/";
      		break;
		case 410:
      		functor = "MOD";
      		break;
		case 411:
      		functor = "ABS";
      		break;
		case 412:
      		functor = "FLOOR";
      		break;
		case 413:
       		functor = "CEIL";
       		break;
		case 414:
       		functor = "ROUND";
       		break;
		case 415:
       		functor = "TRUNC";
       		break;
		case 416:
       		functor = "POW";
       		break;
		case 417:
      		functor = "SQRT";
      		break;
		case 420:
       		functor = "CONCAT";
       		break;
		case 421:
       		functor = "LEN";
       		break;
		case 422:
       		functor = "SUBSTR";
       		break;
		case 423:
       		functor = "LCASE";
       		break;
		case 424:
       		functor = "UCASE";
       		break;
		case 425:
       		functor = "LTRIM";
       		break;
		case 426:
       		functor = "RTRIM";
       		break;
		case 430:
       		functor = "YEAR";
       		break;
		case 431:
       		functor = "QUARTER";
       		break;
		case 432:
       		functor = "MONTH";
       		break;
		case 433:
       		functor = "WEEK";
       		break;
		case 434:
       		functor = "DAY";
       		break;
		case 440:
       		functor = "HOUR";
       		break;
		case 441:
       		functor = "MINUTE";
       		break;
		case 442:
       		functor = "SECOND";
       		break;
    case 450:
       		functor = "TIMESTAMPADD";
       		break;
    case 451:
       		functor = "TIMESTAMPDIFF";
       		break;
		default:
      		functor = getValue().toString();
      		break;
    }

    StringBuffer buff = new StringBuffer();
    // A space follows the functor when there are terms: code 400 with terms a and b renders "(+ a b)".
    buff.append("(" + functor + (getNumTerms() > 0 ? " " : ""));
    // Each term is appended through its own toString, so nested expressions render recursively. A
    // single space separates terms but none trails the last, and with no terms code 417 renders as
    // "(SQRT)".
    for(int i=0; i<getNumTerms(); i++) {
      buff.append(getTerms()[i]);
      if(i < (getNumTerms() - 1)) {
	buff.append(" ");
      }
    }
    buff.append(")");
    return(buff.toString());
  }
}
