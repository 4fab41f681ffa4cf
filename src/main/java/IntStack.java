/**
 * Growable int stack: each push after the first copies the values into an array one slot longer,
 * so once it is non-empty the array length equals size. peek reads the last slot and returns -1
 * when empty.
 */
public final class IntStack {

public final void push(int i)
    {
        size++;
        if(size == 1)
        {
            values[0] = i;
        } else
        {
            int i1[] = new int[values.length + 1];
            int j;
            for(j = 0; j < values.length; j++)
                i1[j] = values[j];

            i1[j] = i;


            values = i1;
        }
    }
    
public final int peek()
    {
        if(size > 0)
        {
            return values[values.length - 1];
        } else
        {
            return -1;
        }
    }
    
 public final int[] toArray()
    {
        return values;
    }
    
 public final boolean isEmpty()
    {
        if(size > 0)
        {
            return false;
        } else
        {
            return true;
        }
    }

 public final int size()
    {
        return size;
    }

      
      // Instance Data
    int[] values;
    int size;
    

    {
        // The preallocated slot lets the first push write in place.
        values = new int[1];
    }
}
