// Retrofit's Converter under the name app.integration.TaggedHolder's JSON body branch uses.
package converters

typealias BodyConverter<F, T> = retrofit2.Converter<F, T>
