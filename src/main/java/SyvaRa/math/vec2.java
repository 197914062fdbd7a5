/*
 * Mutable 2D float vector whose operations write into a caller-supplied result object instead of
 * allocating, so the result may be the receiver itself. Derived operations build on each other:
 * Neg and Div go through Mul, and Normalize goes through Length and Div.
 */
package SyvaRa.math;

public class vec2 
{
	public float x;
	public float y;
	
	public vec2()
	{
		
	}
	
	public vec2(vec2 v)
	{
		x = v.x;
		y = v.y;
	}
	
	public vec2( float x, float y )
	{
		this.x = x;
		this.y = y;
	}
	
	public vec2( float v)
	{
		this.x = v;
		this.y = v;
	}
	public void Add(vec2 offset, vec2 res)
	{
		res.x = this.x + offset.x;
		res.y = this.y + offset.y;
	}
	
	public void mad(float v1, vec2 v2, vec2 ret)
	{
		ret.x = this.x * v1 + v2.x;
		ret.y = this.y * v1 + v2.y;
	}
	
	  public float Length ()
    {
        return (float) Math.sqrt ( x * x + y * y);
    }
    
    public void Cross (vec2 v, vec2 ret)
	{
	}
		    
    /**
     * Divides every component by the current length; a zero vector gives NaN components, since 1/0
     * is infinity and 0 times infinity is NaN.
     */
    public void Normalize(vec2 res){ Div(Length(), res);}
	
	public void Sub(vec2 vec, vec2 res)
	{
		res.x = this.x - vec.x;
		res.y = this.y - vec.y;
	}
    
    public void Neg( vec2 res )
    { 
    	 Mul( -1.0f, res ); 
    }
    
    public void Mul( float f, vec2 res )
    {  
        res.x = x * f;
        res.y = y * f;
    }
    
    public void Div( float f, vec2 res ) { Mul( 1.0f / f, res ); }

    public float Dot( vec2 a )
    { 
    	return x * a.x + y * a.y;    	
    }
    
}
