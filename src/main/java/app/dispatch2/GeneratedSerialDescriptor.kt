/*
 * Describes a serializable structure with a fixed element list. The constructor copies names,
 * descriptors, annotations and optional flags out of a NamedElementRegistry into parallel arrays
 * that share one index, and each per-element getter reads that index from them. Lookups by name go
 * through a map built once, and the hash code is computed lazily on first use. Equality compares
 * names, type parameters and each element's descriptor.
 */
package app.dispatch2

import app.serial.CachedNames
import app.serial.SerialUtils
import com.bumptech.glide.e_2

public class GeneratedSerialDescriptor @PublishedApi internal constructor(
    public override val serialName: String,
    private val outerDescriptor: e_2,
    private val elementsCount: Int,
    typeParamsDescriptors: List<SerialDescriptor>,
    registry: NamedElementRegistry
) : SerialDescriptor, CachedNames {

    private val serialNames = HashSet(registry.names)
    private val elementNames: Array<String> = registry.names.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> = SerialUtils.toDescriptorArray(registry.items)
    private val elementAnnotations: Array<List<Annotation>> = registry.defaults.toTypedArray()
    private val elementOptionality: BooleanArray = registry.flags.toBooleanArray()
    /**
     * The pairs are turned into a map, so if a name appears twice the later index wins;
     * serialNames above keeps that name only once.
     */
    private val name2Index: Map<String, Int> = elementNames.withIndex().map { it.value to it.index }.toMap()
    private val typeParamsSerializers: Array<SerialDescriptor> = SerialUtils.toDescriptorArray(typeParamsDescriptors)
    /**
     * Computed on the first hashCode call and reused after that.
     */
    protected val hashCodeLazy: Lazy<Int> = lazy {
        deriveHashCode(typeParamsSerializers)
    }

    public override val names: Set<String> get() = serialNames

    public override fun isInline(): Boolean = false
    public override fun isOptional(): Boolean = false

    override fun isElementOptional(index: Int): Boolean = elementOptionality[index]
    override fun getAnnotations(): List<Annotation> = emptyList()
    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun hashCode(): Int = hashCodeLazy.value
    
    /**
     * Returns the count given to the constructor rather than an array size; equals and toString
     * both iterate up to this count.
     */
    override fun elementCount(): Int = elementsCount
    override fun getElementName(index: Int): String = elementNames[index]
    // -3 marks a name that is not among the elements
    override fun getElementIndex(name: String): Int = name2Index[name] ?: -3
    override fun getSuperclass(): e_2 = outerDescriptor

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        elementDescriptors[index]

    /**
     * Two descriptors are equal when their serial names match, their type-parameter descriptors
     * match element by element, their counts match, and each element pair agrees in serialName and
     * getSuperclass; element names and optional flags are not compared.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is GeneratedSerialDescriptor && serialName == other.serialName && typeParamsSerializers.contentEquals(other.typeParamsSerializers) && elementsCount == other.elementCount() &&
                (0 until elementsCount).all {
                    val element = other.getElementDescriptor(it)
                    // Each element must match in name and kind
                    getElementDescriptor(it).serialName == element.serialName &&
                        getElementDescriptor(it).getSuperclass() == element.getSuperclass()
                })

    /**
     * For serialName "User" with one element id whose descriptor is named "kotlin.Int", this
     * yields "User(id: kotlin.Int)".
     */
    override fun toString(): String =
        (0 until elementsCount).joinToString(", ", "$serialName(", ")") { "${getElementName(it)}: ${getElementDescriptor(it).serialName}" }

}
